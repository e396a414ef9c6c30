/*
 * Stand-in for the Uploadcare Android widget's UploadcareWidgetResult (not served): the picked file, uploaded
 * to the app's backend when the picker's result is read, or the failure.
 */
package com.uploadcare.android.widget.controller;

import android.graphics.Bitmap;
import android.net.Uri;

import com.uploadcare.android.library.api.UploadcareFile;
import com.uploadcare.android.library.exceptions.UploadcareApiException;
import com.uploadcare.android.library.upload.FileUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class UploadcareWidgetResult {
    private final UploadcareFile uploadcareFile;
    private final Uri uri;
    private final UploadcareApiException exception;

    public UploadcareWidgetResult(UploadcareFile uploadcareFile, Uri uri, UploadcareApiException exception) {
        this.uploadcareFile = uploadcareFile;
        this.uri = uri;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return uploadcareFile != null;
    }

    public UploadcareFile getUploadcareFile() {
        return uploadcareFile;
    }

    public Uri getUri() {
        return uri;
    }

    public UploadcareApiException getException() {
        return exception;
    }

    /**
     * Reads the picker's (or camera's) result and uploads the file; the upload runs on a worker thread while the
     * caller waits for it. Null when there is no result.
     */
    public static UploadcareWidgetResult fromIntent(android.content.Intent data) {
        UploadcareWidget widget = UploadcareWidget.getInstance();
        if (data == null || widget.context == null) {
            return null;
        }
        Uri picked = data.getData();
        final UploadcareWidgetResult[] out = new UploadcareWidgetResult[1];
        Thread worker = new Thread(() -> {
            try {
                Uri uri = picked != null ? picked : savePhoto((Bitmap) data.getParcelableExtra("data"), widget);
                out[0] = new UploadcareWidgetResult(new FileUploader(widget.getUploadcareClient(), uri, widget.context).store(widget.store).upload(), uri, null);
            } catch (UploadcareApiException e) {
                out[0] = new UploadcareWidgetResult(null, picked, e);
            }
        }, "uploadcare-widget");
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new UploadcareWidgetResult(null, picked, new UploadcareApiException("Interrupted"));
        }
        return out[0];
    }

    /** A camera picture returned as a bitmap is saved as a JPEG in the cache to be uploaded. */
    private static Uri savePhoto(Bitmap bitmap, UploadcareWidget widget) {
        if (bitmap == null) {
            throw new UploadcareApiException("No file was picked");
        }
        File file = new File(widget.context.getCacheDir(), "camera-" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new UploadcareApiException("Cannot save the picture", e);
        }
        return Uri.fromFile(file);
    }
}
