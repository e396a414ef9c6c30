/*
 * Stand-in for the Uploadcare Android library's CdnPathBuilder (not served): the CDN path of a file with its
 * image operations.
 */
package com.uploadcare.android.library.urls;

import com.uploadcare.android.library.api.UploadcareFile;

public final class CdnPathBuilder {
    private final StringBuilder path;

    public CdnPathBuilder(UploadcareFile file) {
        path = new StringBuilder("/").append(file.getUuid()).append('/');
    }

    /** Scales the image to cover width x height and crops the centre. */
    public CdnPathBuilder scaleCropCenter(int width, int height) {
        path.append("-/scale_crop/").append(width).append('x').append(height).append("/center/");
        return this;
    }

    public String build() {
        return path.toString();
    }
}
