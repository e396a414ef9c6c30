/*
 * Shows a profile's bio rows and contact icons read-only, for the signed-in user when the
 * arguments have no USER key (isSelf) or for the user passed in them. loadProfile runs on every
 * resume and either fetches the own profile, shows a passed user at once and then fetches it
 * again, or reads the stored own user from AppPrefs. GET replies arrive in showResult, which
 * parses the user and redraws the header and bio. For the own profile the options button and the
 * empty-state button open the bio editor, and fetched data is saved through ProfileUpdateService.
 */
package app.profile;

import addmedia.BaseFragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import requests.ApiUrls;
import requests.ResponseType;
import app.prefs.TrickRepository;
import app.prefs.AppPrefs;
import app.prefs.DebouncedClickListener;
import app.prefs.PictureUtils;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;
import com.obretia.ride_allinone.model.ExtendedUser;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.User;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Fragment that shows a user's bio and contacts.
 * Without a user in the arguments it shows the own profile (isSelf = true)
 * and offers to edit it.
 */

public class ProfileBioFragment extends BaseFragment {

  /**
   * The profile shown; null until loaded when the own profile is fetched from the server.
   */
  private ExtendedUser user;
  /**
   * True when the arguments carry no USER key; decides whether edit controls show and whether
   * fetched data is saved.
   */
  private boolean isSelf;

  /**
   * Adds an icon only for a non-empty value, so unfilled contacts leave no gap. A tap opens the
   * value through field.openLink with the user id and an analytics prefix.
   */
  private void addContactIcon(LayoutInflater inflater, ViewGroup parent, final BioField field, final String value) {

    if (value == null || value.equals("")) return;

    final ImageView bioContactIcon = (ImageView) inflater.inflate(R.layout.avatar, parent, false);
    bioContactIcon.setImageResource(field.linkIconResId);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bioContactIcon.getLayoutParams();
    final float density = getResources().getDisplayMetrics().density;
    // Adds 10dp to the right margin between icons: at density 3.0, 30px on top of any margin from
    // the layout.
    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin + (int) (10 * density), params.bottomMargin);
    bioContactIcon.setLayoutParams(params);
    bioContactIcon.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClicked(View v) {
        field.openLink(ProfileBioFragment.this.getActivity(), value, user.id, "Bio : Contacts : ", AnalyticsCategory.PROFILE);
      }
    });
    parent.addView(bioContactIcon);
  }

  /**
   * Unlike the editor, empty or null text adds no row at all.
   */
  private void addTextItem(LayoutInflater inflater, ViewGroup bioListLayout, int titleStringId, String text) {
    if (text != null && !text.equals("")) {
      final View bioItemLayout = inflater.inflate(R.layout.bio_item, bioListLayout, false);
      final TextView bioItemTitle = (TextView) bioItemLayout.findViewById(R.id.bioItemTitle);
      final TextView bioItemText = (TextView) bioItemLayout.findViewById(R.id.bioItemText);
      bioItemTitle.setText(getString(titleStringId));
      bioItemText.setText(text);
      bioListLayout.addView(bioItemLayout);
    }
  }

  /**
   * Rebuilds the bio list and contacts from user; returns without a view. Row order follows the
   * addTextItem calls.
   */
  private void populateBio() {

    View rootView = this.getView();
    if (rootView == null) return;

    final LayoutInflater inflater = this.getActivity().getLayoutInflater();
    final ViewGroup bioListLayout = (ViewGroup) rootView.findViewById(R.id.profileBioItemsListLayout);
    if (bioListLayout != null) {
      bioListLayout.removeAllViews();
      bioListLayout.setVisibility(View.VISIBLE);

      addTextItem(inflater, bioListLayout, R.string.about, user.getAbout());

      // Ids whose lookup throws or that fail to parse as a long are dropped; if all are dropped
      // the joined text is "" and no row appears.
      if (user.getDisciplines() != null && user.getDisciplines().size() > 0) {
        final ArrayList<String> disciplines = new ArrayList();
        for (final String discipline : user.getDisciplines()) {
          try {
            disciplines.add(TrickRepository.getSportName(Long.parseLong(discipline), this.getActivity()));
          } catch (RidersException | NumberFormatException e) {
            e.printStackTrace();
          }
        }
        addTextItem(inflater, bioListLayout, R.string.disciplines, TextUtils.join(", ", disciplines));
      }

      // An age of -1 or 0 becomes "" and so adds no row; otherwise, for age 25, the plural string
      // is formatted with 25 and the postfix is appended.
      final String age = user.age == -1 || user.age == 0 ? "" :
          getResources().getQuantityString(R.plurals.yearPlurals, user.age, user.age) + getString(R.string.yearOldPostfix);

      addTextItem(inflater, bioListLayout, R.string.age, age);
      addTextItem(inflater, bioListLayout, R.string.location, user.getLocationName());
      addTextItem(inflater, bioListLayout, R.string.gear, user.getGear());
      addTextItem(inflater, bioListLayout, R.string.awards, user.getAwards());

      // The empty stub shows only when no bio row was added and there is neither a social link nor
      // a website; its text and fill button depend on isSelf.
      if (bioListLayout.getChildCount() == 0 && user.hasNoSocialLinks() && TextUtils.isEmpty(user.getWebsiteUrl())) {
        bioListLayout.setVisibility(View.GONE);

        final View emptyDataStub = rootView.findViewById(R.id.profileBioEmptyListStub);
        emptyDataStub.setVisibility(View.VISIBLE);

        final TextView emptyDataStubText = (TextView) emptyDataStub.findViewById(R.id.profileBioStubText);

        emptyDataStubText.setText(isSelf ?
            this.getString(R.string.completeYourProfile) :
            String.format(this.getString(R.string.noInfoYet), user.getDisplayName()));

        emptyDataStub.findViewById(R.id.profileBioStubFillBioButton).setVisibility(isSelf ? View.VISIBLE : View.GONE);
        if (isSelf) {
          emptyDataStub.findViewById(R.id.profileBioStubFillBioButton).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
              Navigator.openBioEditor(ProfileBioFragment.this.getActivity(), user, ProfileBioFragment.this);
            }
          });
        }
      } else {
        bioListLayout.setVisibility(View.VISIBLE);

        final View rootView2 = rootView.findViewById(R.id.profileBioEmptyListStub);
        rootView2.setVisibility(View.GONE);
      }

      // The contacts section is hidden when there is nothing to link to.
      if (user.hasNoSocialLinks() && TextUtils.isEmpty(user.getWebsiteUrl())) {
        rootView.findViewById(R.id.profileBioContactsPlaceholderLayout).setVisibility(View.GONE);
      } else {
        rootView.findViewById(R.id.profileBioContactsPlaceholderLayout).setVisibility(View.VISIBLE);
        final TextView bioContactsTitle = (TextView) rootView.findViewById(R.id.profileBioContactsTitle);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bioContactsTitle.getLayoutParams();
        float density = this.getResources().getDisplayMetrics().density;
        // Pushes the contacts title 30dp below the bio list.
        params.setMargins(params.leftMargin, (int) (30 * density), params.rightMargin, params.bottomMargin);
        bioContactsTitle.setAllCaps(false);

        final LinearLayout bioContactsListLayout = (LinearLayout) rootView.findViewById(R.id.profileBioContactsListLayout);
        bioContactsListLayout.removeAllViews();
        final String profileLink;
        {
          final String link = user.getWebsiteUrl();
          if (TextUtils.isEmpty(link) || link.startsWith("http://") || link.startsWith("https://")) {
            profileLink = link;
          } else {
            profileLink = "http://" + link;
          }
          addContactIcon(inflater, bioContactsListLayout, BioField.WEBSITE, profileLink);
        }
        // Icon order is website, VK, Facebook, Instagram, Snapchat, Twitter, YouTube.
        addContactIcon(inflater, bioContactsListLayout, BioField.VK, user.getVk());
        addContactIcon(inflater, bioContactsListLayout, BioField.FACEBOOK, user.getFacebook());
        addContactIcon(inflater, bioContactsListLayout, BioField.INSTAGRAM, user.getInstagram());
        addContactIcon(inflater, bioContactsListLayout, BioField.SNAPCHAT, user.getSnapchat());
        addContactIcon(inflater, bioContactsListLayout, BioField.TWITTER, user.getTwitter());
        addContactIcon(inflater, bioContactsListLayout, BioField.YOUTUBE, user.getYoutube());
      }
    }
  }

  /**
   * Fills the avatar and name from user; does nothing without a view.
   */
  private void updateHeader() {
    if (getView() != null) {
      ImageView profileBioAvatar = (ImageView) getView().findViewById(R.id.profileBioAvatar);
      TextView profileBioUserName = (TextView) getView().findViewById(R.id.profileBioUserName);
      PictureUtils.loadPicture(user.pictureUrl, this, profileBioAvatar);
      profileBioUserName.setText(user.getDisplayName());
    }
  }

  /**
   * Three paths: the own profile with no following flag in AppPrefs is fetched; a passed user is
   * shown at once and fetched again; otherwise the own stored user is shown. A stored user that
   * fails to parse leaves the screen unfilled.
   */
  private void loadProfile() {
    final Bundle args = getArguments();
    User userFromObj = null;

    if (args != null) {
      userFromObj = args.getParcelable("USER");
    }

    // On this path user stays unset until the response, which is why the options click checks for
    // null.
    if (isSelf && !AppPrefs.hasFollowing(getActivity())) {
      requestUser(0L);
    } else if (userFromObj != null) {
      this.user = new ExtendedUser(userFromObj);
      updateHeader();
      // reload profile
      requestUser(args.getLong("USER", 0) != 0 ? args.getLong("USER", 0) : userFromObj.id);

    } else if (isSelf) {
      try {
        this.user = AppPrefs.getUser(getActivity());
        updateHeader();
        populateBio();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 0 requests profile/me and any other id requests users/<id>; the reply reaches showResult under
   * the tag USER.
   */
  private void requestUser(long user) {
    Uri.Builder urlBuilder;
    if (user == 0L) {
      urlBuilder = ApiUrls.baseUriBuilder()
          .appendPath("profile")
          .appendPath("me");
    } else {
      urlBuilder = ApiUrls.baseUriBuilder()
          .appendPath("users")
          .appendPath(Long.toString(user));
    }

    this.getDialogManager().requestGet("USER", urlBuilder.toString());
  }

  @Override
  protected ScreenName createTracker() {
    return ScreenName.PROFILE_BIO;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Restores the shown user and isSelf; onCreateView recomputes isSelf whenever arguments exist.
    if (savedInstanceState != null) {
      user = savedInstanceState.getParcelable("USER");
      isSelf = savedInstanceState.getBoolean("IS_SELF");
    }
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    Bundle args = getArguments();
    // isSelf follows the absence of USER; with no arguments it keeps the restored value or false.
    if (args != null) {
      isSelf = !args.containsKey("USER");
    }

    View rootView = layoutInflater.inflate(R.layout.profile_bio, viewGroup, false);
    rootView.findViewById(R.id.profileBioBackTriangleIcon).setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClicked(View v) {
        Activity activity = ProfileBioFragment.this.getActivity();
        if (activity != null) {
          activity.onBackPressed();
        }
      }
    });
    View optionsButton = rootView.findViewById(R.id.profileBioOptionsButton);
    optionsButton.setVisibility(isSelf ? View.VISIBLE : View.GONE);
    if (isSelf) {
      optionsButton.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onClicked(View v) {
          // Ignored until a user is loaded.
          if (user == null) return;
          Analytics.trackEvent(AnalyticsCategory.BIO, "Edit", Long.toString(user.id));
          Navigator.openBioEditor(ProfileBioFragment.this.getActivity(), user, ProfileBioFragment.this);
        }
      });
    }
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads on every resume, so returning from the editor shows saved changes.
    loadProfile();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("IS_SELF", isSelf);
    outState.putParcelable("USER", user);
  }

  @Override
  public void showResult(ResponseType responseType, String requestTag, String response) {
    FragmentActivity activity = getActivity();
    // Responses after detaching are dropped.
    if (activity == null) return;

    if (responseType != ResponseType.STRING) {
      if (responseType == ResponseType.ERROR) {
        Toast.makeText(activity, response, Toast.LENGTH_SHORT).show();
      }
    } else {
      try {
        final JsonObjectWrapper json = new JsonObjectWrapper(response);
        final String data = json.getText("RESPONSE_TEXT");

        if (json.getInt("RESPONSE_STATUS") == 200) {
          // Only the own profile is stored locally.
          if (isSelf) {
            ProfileUpdateService.saveProfileJson(data, activity);
          }

          // A null result from fromJson leaves the header and bio as they were.
          user = ExtendedUser.fromJson(new JsonObjectWrapper(data));

          if (user != null) {
            updateHeader();
            populateBio();
          }
        } else {
          Toast.makeText(activity, R.string.networkError, Toast.LENGTH_SHORT).show();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
