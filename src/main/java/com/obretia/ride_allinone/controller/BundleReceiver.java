/*
 * Callback through which an activity passes a result's extras to a fragment that implements it.
 */
package com.obretia.ride_allinone.controller;

import android.os.Bundle;

/**
 * A fragment that takes data handed on by its activity (a result's extras).
 */
public interface BundleReceiver {
    void onDataChanged(Bundle data);
}
