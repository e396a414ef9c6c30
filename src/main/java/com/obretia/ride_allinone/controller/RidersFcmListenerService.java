/*
 * Turns incoming FCM data messages into notifications. Empty messages, instance-id messages and
 * messages carrying "mp_message" are dropped. Trick-question screens go to showCommentQuestion,
 * and trick screens fetch the trick by "object_id" before the general push notification is shown.
 * A new token is saved with a FALSE flag.
 */
package com.obretia.ride_allinone.controller;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.prefs.AppPrefs;
import app.prefs.NotificationHelper;

import app.prefs.TrickRepository;

import java.util.Map;
import java.util.Objects;

public class RidersFcmListenerService extends FirebaseMessagingService {

	@Override
	public void onDeletedMessages() {
		super.onDeletedMessages();
	}

	@Override
	public void onMessageReceived(final RemoteMessage message) {
		super.onMessageReceived(message);
		if (message.getData().size() == 0) {
			return;
		}
		final Map<String, String> data = message.getData();
		// The data map is copied into a Bundle because the notification helpers take one.
		Bundle extras = new Bundle();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			extras.putString(entry.getKey(), entry.getValue());
		}
		// Instance-id messages carry no notification
		if (extras.containsKey("from") && "google.com/iid".equals(extras.getString("from"))) {
			return;
		}
		// Two spellings of the screen value are accepted, and this check runs before the
		// "mp_message" check, so question messages are shown even when that key is present.
		if (extras.containsKey("screen") && ("trick_question".equals(extras.getString("screen"))
				|| "trick question".equals(extras.getString("screen")))) {
			NotificationHelper.showCommentQuestion(this, extras);
			return;
		}
		if (extras.containsKey("mp_message")) {
			return;
		}
		if (extras.containsKey("screen") && "trick".equals(extras.getString("screen"))) {
			if (extras.containsKey("object_id")) {
				try {
					// A missing or non-numeric object_id is printed, and the notification is still
					// shown below.
					TrickRepository.fetchTrick(Long.parseLong(Objects.requireNonNull(extras.getString("object_id"))), this);
				} catch (NumberFormatException
						| NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		NotificationHelper.showPushNotification(extras, this);
	}

	@Override
	public void onNewToken(final String token) {
		super.onNewToken(token);
		AppPrefs.saveRegistration(this, Boolean.FALSE, token);
	}
}
