/*
 * Stand-in for the Uploadcare Android library's UploadcareFile (not served): an uploaded file, its id (uuid),
 * size, type and, for videos, the duration and frame size read from the picked file.
 */
package com.uploadcare.android.library.api;

import com.uploadcare.android.library.urls.CdnPathBuilder;

public final class UploadcareFile {
    private final String uuid, mimeType, originalFilename;
    private final long size;
    private final VideoInfo videoInfo;

    public UploadcareFile(String uuid, long size, String mimeType, String originalFilename, VideoInfo videoInfo) {
        this.uuid = uuid;
        this.size = size;
        this.mimeType = mimeType;
        this.originalFilename = originalFilename;
        this.videoInfo = videoInfo;
    }

    public String getUuid() { return uuid; }

    public long getSize() { return size; }

    public String getMimeType() { return mimeType; }

    public String getOriginalFilename() { return originalFilename; }

    /** Null unless the file is a video whose metadata could be read. */
    public VideoInfo getVideoInfo() { return videoInfo; }

    public CdnPathBuilder cdnPath() { return new CdnPathBuilder(this); }

    public static final class VideoInfo {
        private final int duration;
        private final Video video;

        public VideoInfo(int durationMillis, Video video) {
            this.duration = durationMillis;
            this.video = video;
        }

        /** Milliseconds. */
        public int getDuration() { return duration; }

        public Video getVideo() { return video; }
    }

    public static final class Video {
        private final int width, height;

        public Video(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() { return width; }

        public int getHeight() { return height; }
    }
}
