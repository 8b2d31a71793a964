package com.evvenex.dating.Events;

import android.graphics.Bitmap;

/**
 * Event - a frame of the video at videoUrl is loaded. The frame may be null.
 */
public class VideoThumbnailLoadedEvent {

    private final String videoUrl;
    private final Bitmap frame;

    public VideoThumbnailLoadedEvent(String videoUrl, Bitmap frame) {
        this.videoUrl = videoUrl;
        this.frame = frame;
    }
}
