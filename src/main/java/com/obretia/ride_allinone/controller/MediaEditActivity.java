/*
 * Lets the user change an existing media post's comment text, sport and attached trick ids, then
 * sends the result to the server as a PUT request. The post arrives as the Parcelable "EXPLORABLE"
 * extra. onCreate seeds the shared fields sportId, sportName, showTrick and trickIds from that
 * post on first launch, or from the saved Bundle after recreation. Sport and trick choices come
 * back through onActivityResult, which updates those fields and calls refreshView to rebuild the
 * sport label and the trick views. The server reply reaches showResult, which on status 200
 * rebuilds the post, hands it back with setResult, logs a before/after analytics event and
 * finishes.
 */
package com.obretia.ride_allinone.controller;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.sport.WSCSportListActivity;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import actions.ExplorableAdapter;
import actions.ItemClickListener;
import app.databinding.font.Sport;
import app.databinding.font.TrickTranslation;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.prefs.ImageLoader;
import app.explore.DetailsAdapter;


import requests.ResponseType;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import app.trick.SportListFragment;

import app.prefs.TrickRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaEditActivity extends BaseActivity {

	/**
	 * Set once in onCreate and never replaced, so it stays the pre-edit state used for the request
	 * URL, the image and the "before" half of the analytics label.
	 */
	private Explorable explorable;
	/**
	 * 0 means no sport is chosen; it sends startTrickPicker to the sport list first and is sent to
	 * the server as JSON null.
	 */
	private long sportId;
	/**
	 * When false, refreshView hides both the trick container and the add-trick hint.
	 */
	private boolean showTrick;
	/**
	 * May be null on first launch until refreshView resolves it through loadSport.
	 */
	private String sportName;
	/**
	 * Replaced wholesale by a trick-picker result and emptied when readSportFromIntent sees a
	 * different sport id.
	 */
	private final List<Long> trickIds = new ArrayList<>();

	/**
	 * Joins one label per trick id, each followed by a space; for example ids {5, 9} give
	 * "<label5> <label9> " with a trailing space, and null tricks give "".
	 */
	private static String describeTricks(Explorable item) {
		StringBuilder buf = new StringBuilder();
		if (item.getTricks() != null) {
			for (long id : item.getTricks()) {
				buf.append(Analytics.describeTrick(id)).append(' ');
			}
		}
		return buf.toString();
	}

	/**
	 * Tapping any attached trick just reopens the picker; the tapped trick itself is not used.
	 */
	private void onTrickClick(TrickTranslation trick) {
		startTrickPicker();
	}

	/**
	 * Besides returning the sport, fills sportName and showTrick as a side effect; a
	 * RidersException is printed and yields null, leaving both fields unchanged.
	 */
	private Sport loadSport() {
		Sport sport;
		try {
			sport = TrickRepository.getSport(sportId);
			if (sport != null) {
				sportName = TrickRepository.getSportName(sport.getId(), this);
				showTrick = sport.getFeatured();
			}
			return sport;
		} catch (RidersException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void openMediaDetails() {
		// Passes the current selection and sport so the picker opens on the present state.
		MediaDetailsActivity.startTrickPicker(this, trickIds, new Intent().putExtra("sportID", sportId));
	}

	/**
	 * There are three outcomes: a set sport that allows tricks opens the picker, a set sport
	 * without tricks shows a toast, and no sport opens the sport list with request code 1.
	 */
	private void startTrickPicker() {
		if (sportId != 0) {
			if (showTrick) {
				openMediaDetails();
			} else {
				showNoTricksToast(sportName);
			}
		} else {
			// No sport chosen yet: pick one first, then come back to the tricks
			startActivityForResult(
					new Intent(this, WSCSportListActivity.class).putExtra("SPORT_LIST_ACTION",
							true).putExtra("SHOULD_FINISH", true), 1);
		}
	}

	private void readSportFromIntent(Intent data) {
		// A missing extra reads as 0, which the rest of the screen treats as no sport.
		long newSportId = data.getLongExtra("sportID", 0L);
		// Picking a different id empties the attached tricks, while re-picking the same id keeps
		// them.
		if (newSportId != sportId) {
			trickIds.clear();
		}
		sportId = newSportId;
		sportName = data.getStringExtra("sportName");
		// An absent flag reads as false, which hides the trick area.
		showTrick = data.getBooleanExtra("SHOW_TRICK", false);
		refreshView();
	}

	/**
	 * Syncs the sport label and the trick area with the current fields; it is called from onCreate
	 * and after every activity result.
	 */
	private void refreshView() {
		final TextView sportTV = (TextView) findViewById(R.id.disciplineHint);
		if (sportName != null) {
			sportTV.setText(sportName);
		} else {
			// With sportName null and sportId 0, the label keeps its layout text.
			if (sportId != 0) {
				loadSport();
				sportTV.setText(sportName != null ? sportName : getString(R.string.selectDiscipline));
			}
		}
		// Request code 2 only updates the sport, unlike code 1, which goes on to the trick picker.
		sportTV.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				Intent intent = new Intent(MediaEditActivity.this, WSCSportListActivity.class).putExtra(
						"SPORT_LIST_ACTION", true).putExtra("SHOULD_FINISH",
						true);
				startActivityForResult(intent, 2);
			}
		});

		final ViewGroup trickContainer = (ViewGroup) findViewById(R.id.attachedTricksToEdit);
		// Each existing child is hidden first, so views left from an earlier refresh stay out of
		// sight.
		for (int i = 0; i < trickContainer.getChildCount(); i++) {
			trickContainer.getChildAt(i).setVisibility(View.GONE);
		}
		final View trickAddHint = findViewById(R.id.trickAddHint);
		// Tricks can only be attached when the sport supports them
		if (!showTrick) {
			trickContainer.setVisibility(View.GONE);
			trickAddHint.setVisibility(View.GONE);
		} else if (trickIds.size() == 0) {
			trickAddHint.setVisibility(View.VISIBLE);
		} else {
			trickContainer.setVisibility(View.VISIBLE);
			trickAddHint.setVisibility(View.GONE);
			final ItemClickListener listener = item -> MediaEditActivity.this.onTrickClick(item);
			DetailsAdapter.addTrickViews(trickContainer, trickIds, 0, 0, 0, listener);
		}
	}

	private void showNoTricksToast(final String sportName) {
		// Builds the text as the sport name, a space, then the string resource.
		Toast.makeText(this, sportName + ' ' + getString(R.string.hasNoTricksYet), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For code 4 the view is refreshed even on cancel; on RESULT_OK the list is replaced by
		// the "trickID" array, and a missing array leaves it empty.
		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				long[] tricks = data.getLongArrayExtra("trickID");
				trickIds.clear();
				if (tricks != null) {
					for (long trick : tricks) {
						trickIds.add(trick);
					}
				}
			}
			refreshView();
		} else if (1 == requestCode) {
			// Only a chosen sport leads on to the tricks; a cancel leaves the post as it was.
			if (resultCode == RESULT_OK) {
				readSportFromIntent(data);
				startTrickPicker();
			}
		} else if (2 == requestCode) {
			if (resultCode == RESULT_OK) {
				readSportFromIntent(data);
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		explorable = getIntent().getParcelableExtra("EXPLORABLE");
		// Without a post there is nothing to edit, so the screen shows an error and returns before
		// setContentView.
		if (explorable == null) {
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.edit_activity);
		final EditText commentField = ((EditText) findViewById(R.id.editCommentEt));
		// First launch reads from the post; after recreation the saved Bundle is used, so sport
		// and trick edits survive.
		if (savedInstanceState == null) {
			commentField.setText(this.explorable.getEditDeadline());
			if (this.explorable.getTricks() != null) {
				for (long trickId : this.explorable.getTricks()) {
					trickIds.add(trickId);
				}
			}
			// An empty or null share URL means no sport; otherwise it is parsed as the sport id.
			sportId = TextUtils.isEmpty(explorable.getShareUrl()) ? 0 : Long.parseLong(explorable.getShareUrl());
		} else {
			// sportName and showTrick are only restored on this branch; on first launch they stay
			// null and false until refreshView's loadSport call fills them.
			final long[] tricks = savedInstanceState.getLongArray("EDIT_TRICKS");
			if (tricks != null) {
				for (long trick : tricks) {
					trickIds.add(trick);
				}
			}
			sportId = savedInstanceState.getLong("sportID");
			sportName = savedInstanceState.getString("sportName");
			showTrick = savedInstanceState.getBoolean("SHOW_TRICK");
		}
		View sub = findViewById(R.id.submitEditComment);
		sub.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(final View v) {
				// Sends {"comment", "discipline", "tricks"} under request id "EDIT_COMMENT", the
				// id showResult matches on.
				JSONObject request = new JsonObjectWrapper();
				try {
					request.put("comment", commentField.getText().toString());
					// An unset sport is sent as JSON null
					request.put("discipline", (sportId == 0 || sportId == SportListFragment.NO_SPORT_ID) ? JSONObject.NULL
							: sportId);
					final JSONArray array = new JsonArrayWrapper();
					// For example trickIds [3, 7] give "tricks":[3,7], and an empty list sends [].
					for (long trickId : trickIds) {
						array.put(trickId);
					}
					request.put("tricks", array);
					getRequestHelper().requestPut("EDIT_COMMENT", ExplorableAdapter.getMediaUrl(explorable),
							request.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		((ViewGroup) findViewById(R.id.attachedTricksToEdit)).setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				startTrickPicker();
			}
		});
		// The hint and the trick container both open the picker.
		findViewById(R.id.trickAddHint).setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				startTrickPicker();
			}
		});
		// The first refresh can call loadSport when only sportId is known.
		refreshView();
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.editPost);
			actionBar.setBackgroundDrawable(new ColorDrawable(AppUtils.getColorCompat(this, R.color.wscAlmostBlack)));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		final ImageView imageView = (ImageView) findViewById(R.id.editPostImage);
		// The image is loaded again on every resume.
		ImageLoader.load(this, explorable.getTimestamp(), imageView, R.drawable.empty, false);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the same four keys that onCreate reads back when savedInstanceState is not null.
		outState.putLongArray("EDIT_TRICKS", AppUtils.toLongArray(this.trickIds));
		outState.putString("sportName", sportName);
		outState.putBoolean("SHOW_TRICK", showTrick);
		outState.putLong("sportID", sportId);
	}

	@Override
	public void showResult(final ResponseType type, final String requestId, final String responseText) {
		// ERROR is passed to super and then still goes on to parsing; other non-STRING types are
		// ignored.
		if (type == ResponseType.ERROR) {
			super.showResult(type, requestId, responseText);
		} else if (type != ResponseType.STRING) {
			return;
		}
		if (responseText == null) {
			return;
		}
		final JsonObjectWrapper responseJson;
		try {
			// A reply that cannot be parsed is dropped without a message.
			responseJson = new JsonObjectWrapper(responseText);
		} catch (JSONException e) {
			return;
		}
		try {
			final int status = responseJson.getInt("RESPONSE_STATUS");
			final String responseTextField = responseJson.optNullableString("RESPONSE_TEXT");
			// Only "EDIT_COMMENT" replies are handled; other request ids are parsed and then
			// ignored.
			if ("EDIT_COMMENT".equals(requestId)) {
				// A null RESPONSE_TEXT counts as a network error, whatever the status.
				if (responseTextField == null) {
					Toast.makeText(this, R.string.networkError, Toast.LENGTH_LONG).show();
				} else if (status == 200) {
					Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
					JsonObjectWrapper explorableJson;
					try {
						// On status 200, RESPONSE_TEXT holds the updated post as JSON; if that
						// cannot be parsed, the screen closes without setting a result.
						explorableJson = new JsonObjectWrapper(responseTextField);
					} catch (JSONException e) {
						e.printStackTrace();
						finish();
						return;
					}
					// isStaffPick selects PHOTO, otherwise VIDEO.
					final Explorable.ExplorableType type1 = (explorable.isStaffPick() ? Explorable.ExplorableType.PHOTO : Explorable.ExplorableType.VIDEO);
					try {
						// This local variable shadows the field, so this.explorable still holds
						// the pre-edit post for the comparison below.
						final Explorable explorable = type1.fromJson(explorableJson, this.explorable.getOwner(), this.explorable.getId(), this.explorable.getTimestamp(), AppUtils.getScreenSize(this), null);
						// The caller gets the updated post back under the same "EXPLORABLE" key it
						// passed in.
						setResult(RESULT_OK, new Intent().putExtra("EXPLORABLE", explorable));
						final String tricksBefore = describeTricks(this.explorable);
						final String tricksAfter = describeTricks(explorable);
						final String commentBefore = Analytics.nullToEmpty(this.explorable.getEditDeadline());
						final String commentAfter = Analytics.nullToEmpty(explorable.getEditDeadline());
						final String sportBefore = Analytics.nullToEmpty(this.explorable.getShareUrl());
						final String sportAfter = Analytics.nullToEmpty(explorable.getShareUrl());
						// The label reads like "<mediaId> / before: comment: … discipline: …
						// tricks : … / after : comment: …".
						Analytics.trackEvent(AnalyticsCategory.MEDIA_ITEM, "Edit",
								this.explorable.getMediaId() + " / before:"
										+ " comment: " + commentBefore
										+ " discipline: " + sportBefore
										+ " tricks : " + tricksBefore
										+ " / after :"
										+" comment: " + commentAfter
										+ " discipline: " + sportAfter
										+ " tricks : " + tricksAfter);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
					}
					// Finishes after a 200 reply even when building the post failed; in that case
					// no result is set.
					finish();
				} else {
					try {
						// On a non-200 reply, a non-empty "tricks" array in the error object shows
						// the trick-not-found message; anything else shows the generic error.
						final JSONArray errors = new JsonObjectWrapper(responseTextField).optJSONArray("tricks");
						if (errors != null && errors.length() > 0) {
							Toast.makeText(this, R.string.trickNotFoud, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (JSONException e) {
			// A missing or non-integer RESPONSE_STATUS ends here.
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	protected ScreenName getScreenName() {
		return ScreenName.EDIT_POST;
	}

	@Override
	public boolean isAllowed(String requestId) {
		return false;
	}
}
