/*
 * Rebuilds the SyncTracker index as queued background work: schedule enqueues an intent under job
 * id 1001, and onHandleWork runs rebuildIndex off the main thread.
 */
package com.obretia.ride_allinone.controller.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import sync.SyncTracker;

public class TrigramIndexService extends JobIntentService {

    public static void schedule(Context context) {
        JobIntentService.enqueueWork(context, TrigramIndexService.class, 1001, new Intent("TrigramIndex"));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        SyncTracker.getInstance().rebuildIndex();
    }
}
