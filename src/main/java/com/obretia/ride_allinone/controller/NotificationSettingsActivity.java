/*
 * Lists every NotificationSetting with its title, hint and an on/off mark read from AppPrefs, and
 * flips a setting when its row is tapped. A tap writes the preference and then starts
 * NotiSettingsUpdateService with the setting's key. Rows are redrawn when a local broadcast
 * arrives with the update or error action. The receiver is created in onCreate and is only
 * registered between onResume and onPause.
 */
package com.obretia.ride_allinone.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.service.NotiSettingsUpdateService;

import app.prefs.AppPrefs;
import app.prefs.DebouncedClickListener;


import app.analytics.ScreenName;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NotificationSettingsActivity extends BaseActivity {
	private SettingsAdapter adapter;
	private BroadcastReceiver settingsReceiver;

	private void startSettingsUpdate(final String setting) {
		// The service receives the setting's preference key under "SETTING".
		getActivity().startService(new Intent(getActivity(), NotiSettingsUpdateService.class).putExtra(
				"SETTING", setting));
	}

	private void refreshList() {
		// Rows re-read their state from AppPrefs in getView, so a redraw shows the stored values.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noti_settings);
		final ListView wscSettings = (ListView) findViewById(R.id.notiSettings);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.notiSettings);
		actionBar.setElevation(0);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The adapter is assigned here, and refreshList relies on it.
		wscSettings.setAdapter(adapter = new SettingsAdapter());
		settingsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				refreshList();
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so broadcasts sent while the screen is paused
		// do not redraw it.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens for two actions: the settings update and the error notification.
		IntentFilter intentFilter = new IntentFilter("com.obretia.ride_allinone.noti_settings_update");
		intentFilter.addAction("com.obretia.ride_allinone.error-notification");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver, intentFilter);

	}

	@Override
	protected ScreenName getScreenName() {
		return ScreenName.SETTINGS_NOTIFICATIONS;
	}

	/**
	 * Each constant pairs a title and hint string with the preference key, which is also the value
	 * sent to the service; declaration order is list order.
	 */
	public enum NotificationSetting {
		LIKES(R.string.likesSetting, R.string.likesHint, "likes"),
		YOUR_QUESTION_ANSWERS(R.string.yourAnswersSetting, R.string.yoursAnswerHint,
				"comment_replies"),
		LIKED_QUESTIONS_ANSWERS(R.string.likedAnswersSetting, R.string.likedAnswerHint,
				"answer_for_liked_question"),
		QUESTION_LIKE(R.string.questionLikeSetting, R.string.questionLikeHint, "trick_question_like"),
		ANSWER_LIKE(R.string.answerLikeSetting, R.string.answerLikeHint, "trick_answer_like"),
		CAN_YOU_HELP(R.string.canYouHelpSetting, R.string.canYouHelpHint, "new_question"),
		FOLLOWING(R.string.followingSettings, R.string.followingHint, "following"),
		COMMENTS(R.string.commentSetting, R.string.commentHint, "comments"),
		EDITORS_CHOICE(R.string.editorsChoiceSetting, R.string.editorsChoiceHint, "explore"),
		FRIENDS(R.string.friendsSetting, R.string.friendsHint, "friend_registration");

		public final int titleRes;
		public final int hintRes;
		public final String key;

		NotificationSetting(final int titleRes, final int hintRes, final String key) {
			this.titleRes = titleRes;
			this.hintRes = hintRes;
			this.key = key;
		}

		/**
		 * Flips the stored boolean first and then starts the service with the same key.
		 */
		public void toggle(final NotificationSettingsActivity activity) {
			AppPrefs.toggleBoolean(activity, key);
			activity.startSettingsUpdate(key);
		}
	}

	private class SettingsAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			// Positions follow enum declaration order, so position 0 is LIKES.
			return NotificationSetting.values().length;
		}

		@Override
		public Object getItem(final int position) {
			return NotificationSetting.values()[position];
		}

		@Override
		public long getItemId(final int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final NotificationSetting setting = NotificationSetting.values()[position];

			if (convertView == null) {
				convertView = LayoutInflater.from(NotificationSettingsActivity.this).inflate(
						R.layout.settings_item, parent, false);
			}
			// The listener is set again on each bind, so a recycled row toggles the setting it now
			// shows.
			convertView.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onClicked(final View v) {
					setting.toggle(NotificationSettingsActivity.this);
				}
			});
			((TextView) convertView.findViewById(R.id.settingsText)).setText(setting.titleRes);
			// Enabled rows show the check mark and green text; disabled rows get INVISIBLE, which
			// keeps the mark's space, and grey text.
			convertView.findViewById(R.id.go1).setVisibility(View.GONE);
			final boolean check = AppPrefs.getBoolean2(NotificationSettingsActivity.this, setting.key);
			final ImageView check1 = (ImageView) convertView.findViewById(R.id.go1);
			check1.setImageResource(R.drawable.noti_selected);
			check1.setVisibility(check ? View.VISIBLE : View.INVISIBLE);
			final int textColor = getResources().getColor(check ? R.color.wsc_green : R.color.greyText);
			((TextView) convertView.findViewById(R.id.settingsText)).setTextColor(textColor);
			final TextView hintTV = ((TextView) convertView.findViewById(R.id.settingsHint));
			hintTV.setText(setting.hintRes);
			hintTV.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
}
