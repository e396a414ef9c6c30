/*
 * Stand-in for the Uploadcare Android library's Urls (not served): addresses on the app's backend
 * (riders.api.base), which stores the uploads and serves them under /files/.
 */
package com.uploadcare.android.library.urls;

import java.net.URI;

public final class Urls {
    private Urls() {
    }

    /** The backend address setting, or the app's own address when unset. */
    public static String base() {
        return System.getProperty("riders.api.base", "https://api.service.example");
    }

    public static URI uploadBase() {
        return URI.create(base() + "/upload/");
    }

    public static URI cdn(CdnPathBuilder builder) {
        return URI.create(base() + "/files" + builder.build());
    }
}
