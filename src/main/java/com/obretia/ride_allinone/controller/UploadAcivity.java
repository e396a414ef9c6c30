/*
 * Invisible trampoline activity that finishes in onCreate and sets no layout. It either shares the
 * uploaded item or forwards every extra of its intent to ExploreActivity.
 */
package com.obretia.ride_allinone.controller;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.explore.ShareAction;

import com.obretia.ride_allinone.model.Explorable;

/**
 * Target of the upload notification: action "share" shares UPLOADED_EXPLORABLE, any other action
 * opens the main screen with the notification's extras (screen, object_id, GCM_NOTIFICATION_CODE).
 */
public class UploadAcivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Explorable explorable = intent.getParcelableExtra("UPLOADED_EXPLORABLE");
        // The share path needs both the "share" action and the parcelable; a share intent without
        // the item falls back to opening the main screen.
        if ("share".equals(intent.getAction()) && explorable != null) {
            ShareAction.SHARE.share(this, explorable);
        } else {
            // CLEAR_TOP reuses an ExploreActivity already in the task and drops the activities
            // above it.
            Intent main = new Intent(this, ExploreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (intent.getExtras() != null) {
                main.putExtras(intent.getExtras());
            }
            startActivity(main);
        }
        finish();
    }
}
