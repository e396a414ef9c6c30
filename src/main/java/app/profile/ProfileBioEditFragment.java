/*
 * Lets the signed-in user edit a working copy of their profile and publish it to the server in one
 * PUT. refreshBioViews builds one tappable row per BioField from the copy, and each row hands its
 * field, current text and the user to BioField.edit. Edited values come back through
 * onActivityResult (text fields and disciplines) or restoreState (birth date, gender and location
 * search), which write into the copy. The chosen place id and coordinates are kept apart from the
 * user object and travel with it through saved instance state under USER, LATITUDE, LONGITUDE and
 * PLACE_ID. The publish button sends the whole copy, and showResult stores the returned profile
 * and leaves the screen on status 200.
 */
package app.profile;

import addmedia.BaseFragment;
import addmedia.StateRestorer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import requests.ApiUrls;
import requests.ResponseType;
import app.prefs.TrickRepository;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.trick.TrickCommentFragment;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.SignUpEmailActivity;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.fragments.find.LocationFilters;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;
import com.obretia.ride_allinone.controller.service.UploadService;
import com.obretia.ride_allinone.model.ExtendedUser;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import dialogs.ListDialogFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lets the user edit their own bio and contacts.
 * The changes are sent to the server when the user publishes them.
 */

public class ProfileBioEditFragment extends BaseFragment implements StateRestorer {
  /**
   * Set to true when publish is tapped; isIdle reports its negation.
   */
  private boolean isSaving;
  /**
   * Working copy that every edit writes into; taken from the arguments on first creation and from
   * saved state after recreation, and sent field by field by sendProfileUpdate.
   */
  private ExtendedUser user;
  /**
   * Place id from the location search; null means no place is selected, and it is cleared with the
   * coordinates when the location is deleted.
   */
  private String placeId;
  /**
   * Coordinates of the chosen location; hasCoordinates and hasLocation2 treat 0.0 as unset, so a
   * location with both values at exactly 0.0 counts as having no coordinates.
   */
  private double latitude3;
  private double longitude3;

  /**
   * Inflates one bio_item row and appends it to the given list. A filled field shows its text,
   * with link fields showing the icon in place of the title; an empty field shows a 16sp title and
   * the icon as a prompt. The click passes the text captured here, so rows must be rebuilt after
   * the value changes.
   */
  private void addBioItem(LayoutInflater inflater, ViewGroup bioListLayout, final String text, final BioField field) {
    final View bioItemLayout = inflater.inflate(R.layout.bio_item, bioListLayout, false);
    final TextView bioItemTitle = (TextView) bioItemLayout.findViewById(R.id.bioItemTitle);
    final TextView bioItemText = (TextView) bioItemLayout.findViewById(R.id.bioItemText);
    final ImageView bioItemIcon = (ImageView) bioItemLayout.findViewById(R.id.bioItemIcon);

    // Converts dp to pixels for the margins below: at density 2.0, 25dp becomes 50px and 10dp
    // becomes 20px.
    final float density = this.getResources().getDisplayMetrics().density;

    bioItemTitle.setText(getString(field.titleResId));
    bioItemLayout.findViewById(R.id.bioItemDelimiter).setVisibility(View.VISIBLE);
    bioItemLayout.findViewById(R.id.bioItemGoNext).setVisibility(View.VISIBLE);

    // Null and the empty string both take the unfilled branch.
    if (text != null && !text.equals("")) {
      bioItemText.setVisibility(View.VISIBLE);
      bioItemText.setText(text);

      // For link fields the icon identifies the field, so the title is hidden and the text gets
      // the top and bottom margins instead.
      if (field.hasLink) {
        bioItemTitle.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bioItemText.getLayoutParams();
        params.setMargins(params.leftMargin, (int) (25 * density), params.rightMargin, (int) (10 * density));

        bioItemIcon.setVisibility(View.VISIBLE);
        bioItemIcon.setImageResource(field.iconResId);
      }
    } else {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bioItemTitle.getLayoutParams();
      bioItemTitle.setVisibility(View.VISIBLE);
      // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the prompt title is 16sp.
      bioItemTitle.setTextSize(2, 16);
      params.setMargins(params.leftMargin, (int) (25 * density), params.rightMargin, (int) (10 * density));

      bioItemIcon.setImageResource(field.iconResId);
      bioItemIcon.setVisibility(View.VISIBLE);
      bioItemText.setVisibility(View.GONE);
    }

    bioItemLayout.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClicked(View v) {
        field.edit(ProfileBioEditFragment.this, text, user);
      }
    });

    bioListLayout.addView(bioItemLayout);
  }

  /**
   * Clears and rebuilds both lists from user, so repeated calls do not duplicate rows; does
   * nothing when the fragment has no view. The order of the addBioItem calls fixes the on-screen
   * order.
   */
  private void refreshBioViews() {
    final View rootView = getView();
    final LayoutInflater inflater = getActivity().getLayoutInflater();

    if (rootView != null) {
      ViewGroup bioListLayout = (ViewGroup) rootView.findViewById(R.id.profileBioItemsListLayout);

      if (null != bioListLayout) {
        bioListLayout.removeAllViews();
        bioListLayout.setVisibility(View.VISIBLE);

        addBioItem(inflater, bioListLayout, user.getDisplayName(), BioField.NAME);

        // The disciplines row appears only for a non-null list; an empty list joins to "" and so
        // shows as an unfilled prompt.
        if (user.getDisciplines() != null) {
          final ArrayList<String> disciplines = new ArrayList();

          // Disciplines are stored as numeric id strings and shown as sport names; an id whose
          // lookup throws RidersException is left out of the joined text.
          for (String discipline : user.getDisciplines()) {
            try {
              disciplines.add(TrickRepository.getSportName(Long.parseLong(discipline), this.getActivity()));
            } catch (RidersException e) {
              e.printStackTrace();
            }
          }

          addBioItem(inflater, bioListLayout, TextUtils.join(", ", disciplines), BioField.DISCIPLINES);
        }

        addBioItem(inflater, bioListLayout, user.getAbout(), BioField.ABOUT);
        addBioItem(inflater, bioListLayout, AppUtils.formatProfileDate(user.getBirthDate(), getActivity()), BioField.BIRTH);

        final BioField.Gender gender = user.getGender();
        // NOT_FILLED maps to null so the gender row shows as a prompt rather than a label.
        addBioItem(inflater, bioListLayout, (gender == BioField.Gender.NOT_FILLED ? null : getString(gender.labelResId)), BioField.GENDER);
        addBioItem(inflater, bioListLayout, user.getLocationName(), BioField.LOCATION);
        addBioItem(inflater, bioListLayout, user.getGear(), BioField.GEAR);
        addBioItem(inflater, bioListLayout, user.getAwards(), BioField.AWARDS);
      }

      // The contacts section is always shown in the editor so each contact field has a row to
      // fill.
      rootView.findViewById(R.id.profileBioContactsPlaceholderLayout).setVisibility(View.VISIBLE);
      final LinearLayout profileBioContactsListLayout = (LinearLayout) rootView.findViewById(R.id.profileBioContactsListLayout);
      profileBioContactsListLayout.setOrientation(LinearLayout.VERTICAL);
      profileBioContactsListLayout.removeAllViews();

      addBioItem(inflater, profileBioContactsListLayout, user.getWebsiteUrl(), BioField.WEBSITE);
      addBioItem(inflater, profileBioContactsListLayout, user.getFacebook(), BioField.FACEBOOK);
      addBioItem(inflater, profileBioContactsListLayout, user.getInstagram(), BioField.INSTAGRAM);
      addBioItem(inflater, profileBioContactsListLayout, user.getSnapchat(), BioField.SNAPCHAT);
      addBioItem(inflater, profileBioContactsListLayout, user.getTwitter(), BioField.TWITTER);
      addBioItem(inflater, profileBioContactsListLayout, user.getVk(), BioField.VK);
      addBioItem(inflater, profileBioContactsListLayout, user.getYoutube(), BioField.YOUTUBE);

      // Every addBioItem call above adds a row, so a found list has at least one child here; the
      // condition is then false and the empty stub is hidden.
      if (bioListLayout != null && bioListLayout.getChildCount() == 0 && user.hasNoSocialLinks() && TextUtils.isEmpty(user.getWebsiteUrl())) {
        bioListLayout.setVisibility(View.GONE);

        final View emptyDataStub = rootView.findViewById(R.id.profileBioEmptyListStub);
        emptyDataStub.setVisibility(View.VISIBLE);
      } else {
        if (bioListLayout != null) {
          bioListLayout.setVisibility(View.VISIBLE);
        }

        final View rootView2 = rootView.findViewById(R.id.profileBioEmptyListStub);
        rootView2.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Either coordinate being non-zero is enough; lat 0.0 with long 10.0 counts as having
   * coordinates.
   */
  private boolean hasCoordinates() {
    return !Double.valueOf(latitude3).equals(0.0) || !Double.valueOf(longitude3).equals(0.0);
  }

  /**
   * True when a place id is set, even an empty one, or when either coordinate is non-zero.
   */
  private boolean hasLocation2() {
    return (placeId != null) || !Double.valueOf(latitude3).equals(0.0) || !Double.valueOf(longitude3).equals(0.0);
  }

  /**
   * which is the tapped index from showLocationOptions and is compared with the CHANGE ordinal, so
   * the list order there must match the enum order. Any other index deletes the location, clearing
   * its name, place id and coordinates, and redraws.
   */
  private void onLocationActionChosen(FragmentActivity activity, int which) {
    if (which == BioField.LocationAction.CHANGE.ordinal()) {
      Navigator.openLocationSearch(activity, this, false, getString(BioField.LOCATION.titleResId));
    } else {
      user.setLocationName("");
      placeId = null;
      latitude3 = 0.0;
      longitude3 = 0.0;
      refreshBioViews();
      Analytics.trackEvent(AnalyticsCategory.BIO, "Delete : Location", user.getLocationName());
    }
  }

  /**
   * Sends every editable field on each publish, changed or not; the reply reaches showResult under
   * the tag EDIT_PROFILE_BIO.
   */
  private void sendProfileUpdate(ExtendedUser user) {
    Uri.Builder urlBuilder = ApiUrls.baseUriBuilder()
        .appendPath("profile")
        .appendPath("me");

    JSONObject requestData = new JsonObjectWrapper();

    try {
      requestData.put("first_name", user.getFirstName());
      requestData.put("last_name", user.getLastName());
      // A null list is sent as an empty JSON array.
      requestData.put("disciplines", user.getDisciplines() == null ? new JsonArrayWrapper() : new JsonArrayWrapper(user.getDisciplines()));
      requestData.put("about", user.getAbout());
      requestData.put("birth_date", user.getBirthDate());
      // Gender is sent as its value, which restoreState turns back into the enum with
      // Gender.fromValue.
      requestData.put("gender", user.getGender().value);
      requestData.put("gear", user.getGear());
      requestData.put("awards", user.getAwards());
      requestData.put("website_url", user.getWebsiteUrl());
      requestData.put("facebook", user.getFacebook());
      requestData.put("instagram", user.getInstagram());
      requestData.put("snapchat", user.getSnapchat());
      requestData.put("twitter", user.getTwitter());
      requestData.put("vk", user.getVk());
      requestData.put("youtube", user.getYoutube());

      // Coordinates go out only when non-zero. An empty place id sends the location name in its
      // place; any other place id, including null, is sent as place_id. Example: place id set,
      // coordinates both 0.0, so only place_id is added.
      if (hasLocation2()) {
        if (this.hasCoordinates()) {
          requestData.put("location_latitude", UploadService.formatCoordinate(latitude3));
          requestData.put("location_longitude", UploadService.formatCoordinate(longitude3));
        }
        if (this.placeId != null && this.placeId.isEmpty()) {
          requestData.put("location", user.getLocationName());
        } else {
          requestData.put("place_id", this.placeId);
        }
      } else if (user.getLocationName() == null || user.getLocationName().isEmpty()) {
        requestData.put("place_id", "null");
      }
    } catch (JSONException e) {
      e.printStackTrace();

      // On a JSON error no request is made; the user sees the exception text in a toast.
      Toast.makeText(getActivity(), getString(R.string.toast_json_error, new Object[]{e.toString()}),
          Toast.LENGTH_LONG).show();
      return;
    }
    getDialogManager().requestPut("EDIT_PROFILE_BIO", urlBuilder.build().toString(), requestData.toString());
  }

  /**
   * Offers change or delete in a two-item list; does nothing when detached from an activity.
   */
  private void showLocationOptions() {
    final FragmentActivity activity = getActivity();

    if (activity != null) {
      final ArrayList<String> actions = new ArrayList(2);
      actions.add(getString(BioField.LocationAction.CHANGE.labelResId));
      actions.add(getString(BioField.LocationAction.DELETE.labelResId));

      final ListDialogFragment dialog = ListDialogFragment.showListDialog(activity, getString(R.string.location), actions);
      // A tap goes to onLocationActionChosen with its index; cancelling only records an analytics
      // event.
      dialog.setItemClickListener(which -> onLocationActionChosen(activity, which));
      dialog.setCancelListener(() -> logCancelLocationEdit());
    }
  }

  private static void logCancelLocationEdit() {
    Analytics.trackEvent(AnalyticsCategory.BIO, "Edit : " + BioField.LOCATION.label, "Cancel");
  }

  /**
   * Applies results that arrive as a Bundle. An ITEM key updates only BIRTH or GENDER, and other
   * items are ignored; a LATITUDE key carries a location search result with name, place id and
   * both coordinates. The rows are redrawn in every case.
   */
  @Override
  public void restoreState(Bundle state) {
    if (state.containsKey("ITEM")) {
      final BioField item = BioField.valueOf(state.getString("ITEM"));
      final String text = state.getString("TEXT");

      switch (item) {
        case BIRTH:
          user.setBirthDate(text);
          break;
        case GENDER:
          user.setGender(BioField.Gender.fromValue(text));
          break;
      }
    } else if (state.containsKey("LATITUDE")) {
      // "" is the default passed to both location lookups.
      user.setLocationName(LocationFilters.getLocationStrings(state, ""));
      this.placeId = LocationFilters.getSelectedLocation(state, "");
      latitude3 = state.getDouble("LATITUDE");
      longitude3 = state.getDouble("LONGITUDE");
    }

    refreshBioViews();
  }

  @Override
  protected ScreenName createTracker() {
    return ScreenName.PROFILE_BIO_EDIT;
  }

  /**
   * The user id as a decimal string.
   */
  public String getUserIdString() {
    return Long.toString(user.id);
  }

  /**
   * False from the moment publish is tapped.
   */
  public boolean isIdle() {
    return !isSaving;
  }

  /**
   * Offers to change or delete an existing location, otherwise opens the location search.
   */
  public void onLocationClicked() {

    // A null or empty location name means there is no location to change or delete, so the search
    // opens directly.
    if (user.getLocationName() != null && !user.getLocationName().isEmpty()) {
      showLocationOptions();
    } else {
      try {
        // A RidersException from opening the search is only printed.
        Navigator.openLocationSearch(getSettings(), this, false, getString(BioField.LOCATION.titleResId));
      } catch (RidersException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onLocationFailed() {
    Toast.makeText(getActivity(), R.string.failedToGetLocation, Toast.LENGTH_SHORT).show();
  }

  /**
   * Expects data carrying ITEM with a BioField name, since valueOf fails on anything else. Apply
   * and cancel are both logged, only RESULT_OK changes the user, and nothing is redrawn here; the
   * next refreshBioViews, such as in onResume, shows the change.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    final BioField item = BioField.valueOf(data.getStringExtra("ITEM"));

    Analytics.trackEvent(AnalyticsCategory.BIO, "Edit :" + item.label,
        resultCode == Activity.RESULT_OK ? "Apply" : "Cancel"
    );

    if (resultCode == Activity.RESULT_OK) {
      if (item == BioField.DISCIPLINES) {
        // Disciplines come back as a string list keyed by the enum name, not under TEXT.
        user.setDisciplines(data.getStringArrayListExtra(BioField.DISCIPLINES.name()));
      } else {
        final String text = data.getStringExtra("TEXT");

        switch (item) {
          case NAME:
            // The single name text is split into first and last name by FullName.parse.
            final SignUpEmailActivity.FullName name = SignUpEmailActivity.FullName.parse(text, getActivity());
            user.firstName = name.firstName;
            user.lastName = name.lastName;
            break;
          case BIRTH:
            user.setBirthDate(text);
            break;
          case ABOUT:
            user.setAbout(text);
            break;
          // Only the name changes here; placeId and the coordinates keep their earlier values.
          case LOCATION:
            user.setLocationName(text);
            break;
          case GEAR:
            user.setGear(text);
            break;
          case AWARDS:
            user.setAwards(text);
            break;
          case WEBSITE:
            user.setWebsiteUrl(text);
            break;
          case FACEBOOK:
            user.setFacebook(text);
            break;
          case INSTAGRAM:
            user.setInstagram(text);
            break;
          case SNAPCHAT:
            user.setSnapchat(text);
            break;
          case TWITTER:
            user.setTwitter(text);
            break;
          case YOUTUBE:
            user.setYoutube(text);
            break;
          case VK:
            user.setVk(text);
            break;
          // Items without a case, such as GENDER, leave the user unchanged on this path.
          default:
            break;
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Saved state wins over arguments so edits survive recreation; on first creation the arguments
    // must carry USER.
    if (savedInstanceState != null) {
      user = savedInstanceState.getParcelable("USER");
      latitude3 = savedInstanceState.getDouble("LATITUDE");
      longitude3 = savedInstanceState.getDouble("LONGITUDE");
      placeId = savedInstanceState.getString("PLACE_ID");
    } else {
      user = getArguments().getParcelable("USER");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Reuses the viewer's profile_bio layout, hiding its action bar and showing the publish
    // button.
    final View rootView = inflater.inflate(R.layout.profile_bio, container, false);
    rootView.findViewById(R.id.profileBioActionBar).setVisibility(View.GONE);
    rootView.findViewById(R.id.profileBioPublish).setVisibility(View.VISIBLE);
    rootView.findViewById(R.id.profileBioPublish).setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClicked(View v) {
        // isSaving is set before the request is built, so isIdle is false even if the JSON step
        // fails.
        isSaving = true;
        Analytics.trackEvent(AnalyticsCategory.BIO,
            "Edit : Save",
            Long.toString(user.id)
        );
        sendProfileUpdate(user);
      }
    });
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Tabs are hidden while the view is gone and shown again in onResume.
    TrickCommentFragment.setTabsVisible(getActivity(), false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Redrawing on each resume shows edits written by onActivityResult.
    refreshBioViews();
    TrickCommentFragment.setTabsVisible(getActivity(), true);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("USER", user);
    outState.putDouble("LATITUDE", latitude3);
    outState.putDouble("LONGITUDE", longitude3);
    outState.putString("PLACE_ID", placeId);
  }

  @Override
  public void showResult(ResponseType type, String requestTag, String response) {
    // Non-STRING results are ignored except ERROR, whose text is shown as a toast.
    if (type != ResponseType.STRING) {
      if (type == ResponseType.ERROR) {
        Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
      }
    } else {
      try {
        final JsonObjectWrapper json = new JsonObjectWrapper(response);
        final String data = json.getText("RESPONSE_TEXT");

        // Status 200 stores the returned profile and backs out of the editor; any other status
        // shows a network error, and parse failures are only printed.
        if (json.getInt("RESPONSE_STATUS") == 200) {
          ProfileUpdateService.saveProfileJson(data, getActivity());
          this.getActivity().onBackPressed();
        } else {
          Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
