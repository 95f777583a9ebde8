/*
 * Image command that requests the image's URL exactly as stored, without the CDN size and format
 * arguments the parent appends.
 */
package com.torberel.news360app.model.command.binary;

import com.torberel.news360app.model.entity.image.Image;

public class UserPicCommand extends ImageCommand {

    private int width;
    private int height;
    private int mode;
    private ImageCommand.Type type;
    private Image image;

    public UserPicCommand(Image image) {
        super(image);
    }

    @Override
    protected String url() {
        return getImage().getUrl();
    }
}
