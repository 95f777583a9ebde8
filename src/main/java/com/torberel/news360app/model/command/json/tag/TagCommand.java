/*
 * Holds the tag id a concrete command requests and the Tag its parser stores through setTag.
 */
package com.torberel.news360app.model.command.json.tag;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.model.entity.profile.theme.Tag;

/**
 * Base of the v3 commands that load one tag by its id; the subclass builds the URL and parses the
 * answer into the tag.
 */
public abstract class TagCommand extends JSONV3Command {

    private final long id;
    /**
     * Null until a subclass calls setTag.
     */
    private Tag tag;

    public TagCommand(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public Tag getTag() {
        return tag;
    }

    protected void setTag(Tag tag) {
        this.tag = tag;
    }
}
