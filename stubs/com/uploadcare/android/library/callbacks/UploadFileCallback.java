/*
 * Stand-in for the Uploadcare Android library's UploadFileCallback (not served).
 */
package com.uploadcare.android.library.callbacks;

import com.uploadcare.android.library.api.UploadcareFile;
import com.uploadcare.android.library.exceptions.UploadcareApiException;

public interface UploadFileCallback {
    void onSuccess(UploadcareFile file);

    void onFailure(UploadcareApiException exception);

    void onProgressUpdate(long bytesWritten, long contentLength, double progress);
}
