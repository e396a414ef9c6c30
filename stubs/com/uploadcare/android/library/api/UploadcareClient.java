/*
 * Stand-in for the Uploadcare Android library's UploadcareClient (not served): the account keys an upload is
 * sent with; uploads go to the app's backend (riders.api.base + "/upload/").
 */
package com.uploadcare.android.library.api;

public final class UploadcareClient {
    private final String publicKey;

    public UploadcareClient(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
