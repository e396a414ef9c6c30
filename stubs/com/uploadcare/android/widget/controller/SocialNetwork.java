/*
 * Stand-in for the Uploadcare Android widget's SocialNetwork (not served): where a file comes from. The camera
 * sources open the device camera; every other source opens the system file picker, since the stand-in has
 * no access to the networks' libraries.
 */
package com.uploadcare.android.widget.controller;

public enum SocialNetwork {
    SOCIAL_NETWORK_CAMERA, SOCIAL_NETWORK_VIDEOCAM, SOCIAL_NETWORK_FILE, SOCIAL_NETWORK_FACEBOOK, SOCIAL_NETWORK_INSTAGRAM, SOCIAL_NETWORK_VK
}
