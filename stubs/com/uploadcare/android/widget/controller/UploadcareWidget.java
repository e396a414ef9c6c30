/*
 * Stand-in for the Uploadcare Android widget (not served): lets the user pick a file through the system picker
 * (or the camera) started with the caller's startActivityForResult and request code; UploadcareWidgetResult
 * then uploads the picked file to the app's backend.
 */
package com.uploadcare.android.widget.controller;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.uploadcare.android.library.api.UploadcareClient;

public final class UploadcareWidget {
    private static final UploadcareWidget INSTANCE = new UploadcareWidget();

    private final UploadcareClient client = new UploadcareClient(System.getProperty("uploadcare.public.key", ""));
    Context context;
    boolean store;

    private UploadcareWidget() {
    }

    public static UploadcareWidget getInstance() {
        return INSTANCE;
    }

    public UploadcareClient getUploadcareClient() {
        return client;
    }

    public Builder selectFile(Fragment fragment) {
        return new Builder(fragment);
    }

    public final class Builder {
        private final Fragment fragment;
        private SocialNetwork source = SocialNetwork.SOCIAL_NETWORK_FILE;
        private FileType fileType = FileType.any;
        private boolean storeUponUpload = true;
        private int requestCode;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder from(SocialNetwork source) {
            this.source = source;
            return this;
        }

        public Builder fileType(FileType fileType) {
            this.fileType = fileType;
            return this;
        }

        public Builder storeUponUpload(boolean store) {
            this.storeUponUpload = store;
            return this;
        }

        /** The widget's theme; the system picker keeps its own. */
        public Builder style(int styleRes) {
            return this;
        }

        public Builder resultRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** The system picker can always be backed out of. */
        public Builder cancelable(boolean cancelable) {
            return this;
        }

        public void launch() {
            context = fragment.requireContext().getApplicationContext();
            store = storeUponUpload;
            Intent intent;
            if (source == SocialNetwork.SOCIAL_NETWORK_CAMERA) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            } else if (source == SocialNetwork.SOCIAL_NETWORK_VIDEOCAM) {
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType(fileType.mimeType).addCategory(Intent.CATEGORY_OPENABLE);
            }
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
