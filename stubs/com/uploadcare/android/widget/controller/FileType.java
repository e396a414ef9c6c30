/*
 * Stand-in for the Uploadcare Android widget's FileType (not served): which files the picker offers.
 */
package com.uploadcare.android.widget.controller;

public enum FileType {
    image("image/*"), video("video/*"), any("*/*");

    final String mimeType;

    FileType(String mimeType) {
        this.mimeType = mimeType;
    }
}
