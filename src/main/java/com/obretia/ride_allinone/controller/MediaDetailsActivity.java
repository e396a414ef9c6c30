/*
 * Collects the details for a chosen photo or video before it is uploaded: a preview, an optional
 * self comment, the marked tricks and an optional location. Trick ids come back from a picker
 * started with request code 4 and survive recreation through the saved-state bundle. Location
 * fixes arrive through the LocationHelper callbacks overridden here and are stored in latitude and
 * longitude. When the user submits, uploadFrom copies the launching intent's extras plus these
 * details into an UploadService intent and finishes with RESULT_OK. In profile-media mode the
 * preview is a full-width square, the comment field is hidden and the upload starts on its own at
 * first creation.
 */
package com.obretia.ride_allinone.controller;

import addmedia.LocationHelper;
import addmedia.Reloadable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;


import requests.ResponseType;

import app.analytics.AnalyticsCategory;
import app.analytics.Analytics;
import app.analytics.ScreenName;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.service.UploadService;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import java.util.ArrayList;
import java.util.List;

import app.trick.CategoryListFragment;
import app.trick.SportListFragment;

import org.json.JSONException;

import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;

import app.prefs.TrickRepository;

public class MediaDetailsActivity extends BaseActivity implements Reloadable {

	private boolean profileMedia;
	private EditText selfCommentField;
	/**
	 * Selected trick ids in pick order; empty means no trick is marked. Written to the saved state
	 * and to the upload intent under MEDIA_TRICK_ID.
	 */
	private List<Long> trickIds = new ArrayList<Long>();
	private LocationHelper locationHelper;
	/**
	 * A latitude and longitude that are both exactly 0 are treated as "no fix yet" by uploadFrom.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Carried across recreation through the saved-state bundle along with toBeAdded.
	 */
	private int editIndex = 0;
	private boolean isVideo;
	/**
	 * Mirrors the location checkbox so onResume can restore its checked state after recreation.
	 */
	private boolean locationOn = false;
	private int toBeAdded;
	private String uploadcareFileId;
	
	/**
	 * Decodes the whole file at full size; BitmapFactory returns null when the path cannot be
	 * decoded, which leaves the preview empty.
	 */
	private static Bitmap loadBitmap(String path){
		Bitmap b = BitmapFactory.decodeFile(path);
		return b;
		
	}
	
	/**
	 * Rebuilds the trick row from trickIds. The row is hidden unless the SHOW_TRICK extra is true.
	 * With no ids it shows the add-trick prompt unchecked; otherwise it shows the names joined by
	 * commas, checked. For example, ids [3, 7] produce "name3, name7". The click listener is set
	 * again on every call and always opens the picker with the current ids.
	 */
	private void refreshTrickLabel() {
		View t = findViewById(R.id.markTrickRl);
		CheckBox cb = (CheckBox) t.findViewById(R.id.markTrick);	
		cb.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/dinprobold.otf"));
		cb.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				startTrickPicker(MediaDetailsActivity.this, trickIds, getIntent());
			}
		});
		if (!getIntent().getBooleanExtra("SHOW_TRICK", false)) {
			t.setVisibility(View.GONE);
		} else if (trickIds.size() == 0) {
			cb.setChecked(false);
			cb.setText(R.string.addTrick);
			t.setVisibility(View.VISIBLE);
		} else {
			t.setVisibility(View.VISIBLE);
			cb.setText("");
			int i = 0;
			// i counts names appended so far, so no separator follows the last name; an id whose
			// name lookup throws is skipped.
			for (long trickId : trickIds) {
				try {
					cb.append(TrickRepository.getTrickName(trickId, this));
					i++;
					if (i != trickIds.size()) {
						cb.append(", ");
					}
				} catch (RidersException e) {
					e.printStackTrace();
				}
			}
			cb.setChecked(true);
		}
	}
	
	/**
	 * Reuses the trigger intent's extras, or a new bundle when there are none, and adds the
	 * already picked ids so the picker can preselect them. The result returns to
	 * parent.onActivityResult under request code 4.
	 */
	public static void startTrickPicker(Activity parent, List<Long> alreadyAdded, Intent triggerIntent) {
		Bundle bundle = triggerIntent.getExtras() == null ? new Bundle() : triggerIntent.getExtras();
		bundle.putLongArray("trickID", AppUtils.toLongArray(alreadyAdded));
		Intent sportListIntent = new Intent(parent, FragmentOwnerActivity.class).putExtras(bundle)
				.putExtra("SPORT_LIST_ACTION", true).putExtra("LIST_STYLE",
						SportListFragment.ListStyle.WHITE_BROWSE_TRICKS).putExtra("FRAGMENT_OWNER_CLASS",
								CategoryListFragment.class.getCanonicalName());
		parent.startActivityForResult(sportListIntent, 4);
	}
	
	/**
	 * Builds the service intent from all of the launching intent's extras, then overrides them
	 * with the current media, comment, tricks and mode.
	 */
	private void uploadFrom(String path) {
		Uri data = getIntent().getData();		
		Intent i = new Intent(MediaDetailsActivity.this, UploadService.class).putExtras(getIntent())
				.putExtra("MEDIA_PATH", path).putExtra("UPLOADCARE_FILE_ID", uploadcareFileId).
				putExtra("IS_VIDEO", isVideo).putExtra("SELF_COMMENT", selfCommentField.getText().toString()).
				putExtra("MEDIA_TRICK_ID", AppUtils.toLongArray(trickIds)).putExtra("PROFILE_MEDIA", profileMedia);	
		// Coordinates are attached only for non-profile media with the location box checked. With
		// a 0,0 fix a toast is shown, but the upload still goes ahead without coordinates.
		if (!profileMedia && ((CheckBox) findViewById(R.id.addLocation)).isChecked()) {
			if (Double.compare(latitude, 0) == 0 && Double.compare(longitude, 0) == 0) {
				Toast.makeText(getActivity(), R.string.failedToGetLocation, Toast.LENGTH_SHORT).show();
			} else {
				i.putExtra("LATITUDE", latitude).putExtra("LONGITUDE", longitude).putExtra("LOCALITY_STRING",
						locationHelper == null ? null : LocationHelper.getLocalityString(latitude, longitude, this));
			}
		}
		
		Toast.makeText(MediaDetailsActivity.this, R.string.startFileUpload, Toast.LENGTH_SHORT).show();
		if (profileMedia) {
			Analytics.trackEvent(AnalyticsCategory.PROFILE, "Change avatar",
					Long.toString(AppPrefs.getUid(getActivity())));
		}
		// putExtras copies only extras, so the original data URI is set separately.
		i.setData(data);
		startService(i);
		// The upload continues in the service, so the caller already gets RESULT_OK here even
		// though the transfer has not finished.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onStartLocation() {
		if (locationHelper != null) {
			locationHelper.start(this);
		}
	}

	@Override
	public void stopLocation() {
		if (locationHelper != null) {
			locationHelper.pause();
		}
	}

	/**
	 * Unchecking resets the label to the add-location prompt, since the locality text no longer
	 * applies.
	 */
	@Override
	public void onLocationFailed() {
		CheckBox cb = (CheckBox) findViewById(R.id.addLocation);
		cb.setChecked(false);
		cb.setText(R.string.addLocation);
		Toast.makeText(MediaDetailsActivity.this, R.string.failedToGetLocation, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				long[] tricks = data.getLongArrayExtra("trickID");
				trickIds.clear();
				if (tricks != null) {
					for (long trickId : tricks) {
						trickIds.add(trickId);
					}
				}
			}
			refreshTrickLabel();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default result is a cancel carrying the original intent, so leaving without
		// submitting reports cancel; uploadFrom overwrites it with RESULT_OK.
		setResult(RESULT_CANCELED, getIntent());
		setContentView(R.layout.media_details);
		ActionBar ab = getSupportActionBar();
		ab.setElevation(0);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.sharethis);
		ab.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		
		// On recreation the saved ids win over the intent's single MEDIA_TRICK_ID, so picks made
		// after launch are not lost.
		if (savedInstanceState != null) {
			long[] trickIdArray = savedInstanceState.getLongArray("MEDIA_TRICK_ID");
			if (trickIdArray != null) {
				for (long id : trickIdArray) {
					trickIds.add(id);
				}
			}
			editIndex = savedInstanceState.getInt("EDIT_INDEX");
			toBeAdded = savedInstanceState.getInt("TO_BE_ADDED");
		} else {
			// On first creation at most one trick comes from the intent, and 0 means none.
			long t = getIntent().getLongExtra("MEDIA_TRICK_ID", 0);
			if (t != 0) {
				trickIds.add(t);
			}
		}

		isVideo = getIntent().getBooleanExtra("IS_VIDEO", false);
		profileMedia = getIntent().getBooleanExtra("PROFILE_MEDIA", false);
		uploadcareFileId = getIntent().getStringExtra("UPLOADCARE_FILE_ID");
		ImageView selection = (ImageView)findViewById(R.id.preview);
		selfCommentField = (EditText) findViewById(R.id.addSelfComment);

		// Profile previews are screen-width squares; others are a third-ish square, for example a
		// width of 1080 gives (int)(1080 / 3.3) = 327 px.
		if (profileMedia) {
			int width = AppUtils.getScreenSize(MediaDetailsActivity.this).width;
			int height = width;
			selection.getLayoutParams().height = height;
			selection.getLayoutParams().width = width;
		} else {
			int height = (int) (AppUtils.getScreenSize(MediaDetailsActivity.this).width / 3.3);
			selection.getLayoutParams().height = height;
			selection.getLayoutParams().width = height;
			findViewById(R.id.shareOptionsLayout).setVisibility(View.VISIBLE);
			refreshTrickLabel();

			final CheckBox locationCheckBox = (CheckBox) findViewById(R.id.addLocation);
			if (savedInstanceState != null) {
				latitude = savedInstanceState.getDouble("LATITUDE", 0);
				longitude = savedInstanceState.getDouble("LONGITUDE", 0);
				locationOn = savedInstanceState.getBoolean("LOCATION_ON", false);
			}
			locationCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/dinprobold.otf"));
			// The helper is created lazily on the first check. If location services are off, the
			// box is unchecked again, which re-enters this listener with false and calls
			// removeUpdates.
			locationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					locationOn = isChecked;
					if (isChecked && !profileMedia) {
						if (locationHelper == null) {
							locationHelper = LocationHelper.create(MediaDetailsActivity.this, getString(R.string.markTheSpot), false, ScreenName.COMPOSE.label, savedInstanceState, MediaDetailsActivity.this);
						}
						locationHelper.start(MediaDetailsActivity.this);
						if (!LocationHelper.isLocationEnabled(MediaDetailsActivity.this)) {
							locationCheckBox.setChecked(false);
						}
					} else if (!isChecked && !profileMedia && locationHelper != null) {
						locationHelper.removeUpdates();
					}
				}
			});
		}

		String filename = getIntent().getStringExtra("MEDIA_PATH");
		if (filename != null) {
			// Videos show the THUMBNAIL file rather than the video path itself.
			selection.setImageBitmap(loadBitmap(isVideo ?
					getIntent().getStringExtra("THUMBNAIL") : filename));
			if (isVideo) {
				// Keeps the width and derives the height from the crop ratio, for example 327 /
				// 1.78 gives 183 px; the ratio defaults to 1 (a square).
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selection.getLayoutParams();
				final float aspectRatio = getIntent().getFloatExtra(VideoCropActivity.mediaRatioKey, 1);
				params.height = (int) (params.width / aspectRatio);
				selection.setLayoutParams(params);
			}
		} else {
			// With no local path, the preview is fetched from the remote preview URL, with a
			// placeholder shown until it loads.
			com.bumptech.glide.Glide.with(this).asBitmap().
				load(getIntent().getStringExtra("UPLOADCARE_FILE_PREVIEW")).placeholder(R.drawable.empty).centerCrop().into(selection);
		}

		final String mediaPath = filename;
		findViewById(R.id.submitMedia).setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				// A null path is passed when the media has only a remote file id and no local
				// file.
				if (mediaPath == null) {
					uploadFrom(null);
				} else {
					uploadFrom(mediaPath);
				}
			}
		});

		if (profileMedia) {
			// Zero-size layout params also remove the field's space from the layout, not just its
			// visibility.
			selfCommentField.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
			selfCommentField.setVisibility(View.INVISIBLE);
			// The automatic upload runs only on first creation, so a rotation does not submit the
			// avatar twice.
			if (savedInstanceState == null) {
				uploadFrom(mediaPath);
			}
		} else {
			refreshTrickLabel();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (locationHelper != null) {
			locationHelper.removeUpdates();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (locationHelper != null) {
			locationHelper.resume(MediaDetailsActivity.this);
		}
		CheckBox cb = (CheckBox) findViewById(R.id.addLocation);
		// Relabels the box from the stored coordinates, falling back to the prompt when no
		// locality string is returned. Restoring the checked state can fire the listener and
		// restart location.
		String locStr = LocationHelper.getLocalityString(latitude, longitude, this);
		cb.setText(locStr == null ? getString(R.string.addLocation) : locStr);
		cb.setChecked(locationOn);
		refreshTrickLabel();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Mirrors the keys read back in onCreate; the helper adds its own state to the same
		// bundle.
		outState.putLongArray("MEDIA_TRICK_ID", AppUtils.toLongArray(trickIds));
		outState.putDouble("LATITUDE", latitude);
		outState.putDouble("LONGITUDE", longitude);
		outState.putBoolean("LOCATION_ON", locationOn);
		outState.putInt("EDIT_INDEX", editIndex);
		outState.putInt("TO_BE_ADDED", toBeAdded);
		if (locationHelper != null) {
			locationHelper.saveState(outState);
		}
	}

	@Override
	protected void onStop() {
		// The helper is stopped before super.onStop runs.
		if (locationHelper != null) {
			locationHelper.stop();
		}
		super.onStop();
	}
	
	@Override
	public void showResult(ResponseType httpResponseType,
			String requestTag, String content) {
		// ERROR responses are passed to the base handler and then still parsed below; every type
		// other than ERROR and STRING is ignored.
		if (httpResponseType == ResponseType.ERROR) {
			super.showResult(httpResponseType, requestTag, content);
		} else if(httpResponseType != ResponseType.STRING){
			return;
		}
		
		if(content == null){return;}
		JsonObjectWrapper json;
		try {
			json =  new JsonObjectWrapper(content);
		} catch (JSONException e0) {
			return;
		}
		
		try {			
			int responseStatus = json.getInt("RESPONSE_STATUS");			
			String responseText = json.optNullableString("RESPONSE_TEXT");
			// Only status 200 or 201 with a RESPONSE_TEXT counts as success. Otherwise the nested
			// "details" text is toasted when it is present and non-empty, and the generic network
			// error is toasted in all other cases.
			if (responseText == null || 
					!(responseStatus == 200 || responseStatus == 201)) {
				if (responseText != null) {
					try {
						JsonObjectWrapper jsonObj = new JsonObjectWrapper(responseText);
						String failureDetails = jsonObj.optNullableString("details");
						
						if (failureDetails != null && !"".equals(failureDetails)) {
							Toast.makeText(MediaDetailsActivity.this, failureDetails, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MediaDetailsActivity.this, R.string.networkError, Toast.LENGTH_LONG).show();
						}
					} catch(JSONException e) {
						Toast.makeText(MediaDetailsActivity.this, R.string.networkError, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(MediaDetailsActivity.this, R.string.networkError, Toast.LENGTH_LONG).show();
				}
				return;
			}
			if ("POST_MEDIA".equals(requestTag)) {
				Toast.makeText(MediaDetailsActivity.this, R.string.done, Toast.LENGTH_LONG).show();
				// For an avatar, the returned "photo" URL is stored in preferences before closing;
				// a parse failure leaves the screen open.
				if (profileMedia) {
					try {
						JsonObjectWrapper mediaJson = new JsonObjectWrapper(responseText);
						String photoUrl = mediaJson.optNullableString("photo");
						AppPrefs.setUserPhoto(MediaDetailsActivity.this, photoUrl);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isAllowed(String requestTag) {
		return !"POST_MEDIA".equals(requestTag);
	}
	
	@Override
	protected ScreenName getScreenName() {
		// Profile-media screens report no screen name.
		return profileMedia ? null : ScreenName.COMPOSE;
	}

	@Override
	public void reset() {
	}

	@Override
	public void onLocationChanged(Location location) {
		if (locationHelper != null) {
			locationHelper.removeUpdates();
			locationHelper.stop();
		}
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		CheckBox cb = (CheckBox) findViewById(R.id.addLocation);
		String locStr = LocationHelper.getLocalityString(latitude, longitude, this);
		if (locStr != null) {
			cb.setText(locStr);
		}
	}
	
}
