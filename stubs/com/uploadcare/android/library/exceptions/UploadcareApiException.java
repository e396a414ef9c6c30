/*
 * Stand-in for the Uploadcare Android library's UploadcareApiException (not served): a failed upload.
 */
package com.uploadcare.android.library.exceptions;

public class UploadcareApiException extends RuntimeException {
    public UploadcareApiException(String message) {
        super(message);
    }

    public UploadcareApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
