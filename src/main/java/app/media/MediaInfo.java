/*
 * Reads a picked file's dimensions. It tries video metadata first and, when there is no video
 * width or the read fails, decodes only a picture's bounds. The getters return the stored values,
 * while the ratio methods work on the frame as shown, with width and height swapped for VERTICAL.
 */
package app.media;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Size, rotation and duration of a picked video (or the size of a picture) as stored in the file.
 */
public class MediaInfo {
    /** HORIZONTAL: frames are shown as stored; VERTICAL: shown turned by 90 or 270 degrees. */
    public enum MediaOrientation {
        HORIZONTAL, VERTICAL
    }

    private final int width;
    private final int height;
    private final MediaOrientation orientation;
    private final long duration;

    private MediaInfo(int width, int height, MediaOrientation orientation, long duration) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.duration = duration;
    }

    public static MediaInfo from(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // A missing video width marks the file as not a video, so it falls through to the
            // picture path below.
            if (w != null) {
                // A rotation of 90 or 270 leaves a remainder and gives VERTICAL; 0, 180 or a
                // missing value (parsed as 0) gives HORIZONTAL.
                int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                return new MediaInfo(parse(w),
                        parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                        rotation % 180 == 0 ? MediaOrientation.HORIZONTAL : MediaOrientation.VERTICAL,
                        parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // release is wrapped because it can throw itself, and a failure there must not stop
            // the picture fallback.
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, filling outWidth and outHeight without allocating pixels.
        // After a failed decode they may be -1, which is clamped to 0 below, and a picture always
        // gets duration 0.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return new MediaInfo(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0), MediaOrientation.HORIZONTAL, 0);
    }

    private static int parse(String value) {
        try {
            // A missing or non-numeric value gives 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public MediaOrientation getOrientation() {
        return orientation;
    }

    public long getDuration() {
        return duration;
    }

    private int shownWidth() {
        return orientation == MediaOrientation.HORIZONTAL ? width : height;
    }

    private int shownHeight() {
        return orientation == MediaOrientation.HORIZONTAL ? height : width;
    }

    /** Width of the largest ratio (width / height) area that fits the frame as shown. */
    public int getWidthForRatio(float ratio) {
        // Compares the shown aspect with ratio: a 1920x1080 landscape frame is wider than ratio 1,
        // so the width becomes round(1080 * 1) = 1080.
        return (float) shownWidth() / shownHeight() > ratio ? Math.round(shownHeight() * ratio) : shownWidth();
    }

    /** Height of the largest ratio (width / height) area that fits the frame as shown. */
    public int getHeightForRatio(float ratio) {
        // A video stored as 1920x1080 with rotation 90 shows as 1080x1920. For ratio 1 it is
        // narrower, so the height becomes round(1080 / 1) = 1080.
        return (float) shownWidth() / shownHeight() > ratio ? shownHeight() : Math.round(shownWidth() / ratio);
    }
}
