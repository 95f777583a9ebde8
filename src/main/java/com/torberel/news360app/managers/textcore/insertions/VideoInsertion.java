/*
 * Wraps a Video with the Frame passed to the Insertion base class; the video is set once in the
 * constructor and is only read afterwards.
 */
package com.torberel.news360app.managers.textcore.insertions;

import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.ui.view.textcore.Insertion;

public class VideoInsertion extends Insertion {

    private Video video;

    public VideoInsertion(Video video, Frame frame) {
        super(frame);
        this.video = video;
    }

    public Video getVideo() {
        return video;
    }
}
