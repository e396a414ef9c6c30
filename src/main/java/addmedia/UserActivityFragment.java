/*
 * Shows the signed-in user's related activity as a paged list with separate rows for new and
 * already read items. loadPage asks the server for a page, showResult parses the reply into a page
 * result and hands it to the pager, and the pager sends the rows back through setData to the
 * adapter. The adapter inserts "new" and "older" marker rows around the stored read timestamp and
 * renders three row kinds: markers, plain activity rows and trick cards. Taps go to the navigator,
 * to the follow helpers, or to a photo or video request whose reply also comes through showResult
 * and opens the comments screen. Pausing marks the list as read, detaches the pager and stops the
 * refresh broadcast; resuming undoes the last two.
 */
package addmedia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import app.databinding.font.Trick;
import app.databinding.font.TrickTranslation;
import app.fonts.FontManager;
import app.fonts.TrickBinder;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.prefs.ImageLoader;
import app.prefs.ListDataController;
import app.prefs.PictureUtils;
import app.profile.ProfileFragment;
import app.progress.ExplorerView;
import app.trick.DifficultyLevel;

import actions.ItemClickListener;
import actions.ItemsListener;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.service.FollowService;
import com.obretia.ride_allinone.controller.service.NotiReadService;
import com.obretia.ride_allinone.model.Comment;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.Question;
import com.obretia.ride_allinone.model.User;
import com.obretia.ride_allinone.model.UserActivity;
import com.obretia.ride_allinone.view.ProximaNovaSpan;

import dialogs.AlertDialogFragment2;

import app.prefs.TrickRepository;

import requests.ApiUrls;
import requests.ResponseType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserActivityFragment extends BaseFragment2 implements ListDataController.DataSource<UserActivity>, Refreshable {
  /**
   * Read timestamp from the latest activity reply ("related_actions_read_timestamp"). It is kept
   * across state saves and passed to the adapter in setData to split new rows from read ones.
   */
  private String timestamp;
  private ActivityAdapter activityAdapter;
  /**
   * Item opened when a DOWNLOAD_USER reply arrives. It is kept across state saves under
   * "COMMENT_EXPLORABLE".
   */
  private Explorable commentExplorable;
  /**
   * Pager that drives loading and merging. It is built once in onActivityCreated, detached in
   * onPause and reattached to the host's views in onResume.
   */
  private ListDataController<UserActivity> pager;

  @Override
  public boolean isAllowed(String requestName) {
    // Answers false only for the activity list request; every other request name is allowed.
    return !"GET_USER_ACTIVITIES".equals(requestName);
  }

  @Override
  public void loadPage(String timestamp, boolean prepend) {
    // Builds base/profile/related_activity. The paging parameters come from the adapter's real
    // activities (markers excluded), the given key and the direction. The reply arrives in
    // showResult under GET_USER_ACTIVITIES.
    Uri.Builder uriBuilder = ApiUrls.baseUriBuilder()
        .appendPath("profile").appendPath("related_activity");
    FeedFragment.appendTimestampParams(activityAdapter.getNonTimeItems(), timestamp, prepend, uriBuilder);
    getPresenter().requestGet("GET_USER_ACTIVITIES", uriBuilder.toString());
  }

  @Override
  protected ScreenName createTracker() {
    return ScreenName.NOTIFICATIONS;
  }

  @Override
  public void refreshContent() {
    // Refreshing only scrolls the list back to its top; it issues no new request.
    ProfileFragment.scrollToTop(getListView());
  }

  @Override
  public boolean isLoading() {
    // The list counts as loading while the presenter's current handler is the activity request.
    return "GET_USER_ACTIVITIES".equals(getPresenter().getHandlerId());
  }

  @Override
  public void onActivityCreated(Bundle inState) {
    super.onActivityCreated(inState);

    if (inState != null) {
      timestamp = inState.getString("TIMESTAMP");
      commentExplorable = inState.getParcelable("COMMENT_EXPLORABLE");
    }

    // The adapter and a freshly built pager both start on this same list instance; setActivities
    // later swaps in a new list for the adapter.
    ArrayList<UserActivity> activities = new ArrayList<>();

    // The adapter is built only when none is set, so on a repeat call the existing rows are kept.
    if (getListAdapter() == null || activityAdapter == null) {
      activityAdapter = new ActivityAdapter(activities, this);
      setListAdapter(activityAdapter);
    }

    // The host activity must be an ExplorerView; any other host throws ClassCastException here.
    // Its content, footer and header views are handed to the pager.
    ExplorerView explorer = (ExplorerView) getActivity();

    if (pager == null) {
      // With no saved state, or a bundle without saved records, a fresh pager is built. Otherwise
      // the rows left in the list view are removed and the pager is rebuilt from the records in
      // the bundle.
      if (inState == null || ListDataController.lacksSavedRecords(inState)) {
        createPager(activities, explorer);
      } else {
        getListView().removeViews(0, getListView().getChildCount());

        if (ListDataController.lacksSavedRecords(inState)) {
          createPager(activities, explorer);
        } else {
          pager = new ListDataController<>(inState, this, new ActivityListUpdater(),
              getActivity(),
              explorer.getContentView(), explorer.getFooterView(), explorer.getHeaderView());
        }
      }
    }

    // First load: when no request is running and the pager holds zero records, the first page is
    // asked for with key "0.0" as a prepend.
    if (!isLoading() && pager != null && pager.getRecords() != null && pager.getRecords().size() == 0) {
      loadPage("0.0", true);
    }
  }

  private void createPager(List<UserActivity> activities, ExplorerView explorer) {
    // Requests the first page only when no request is in flight, so a request already started is
    // not issued twice. The pager then starts with both keys at "0.0" and the no-activities text
    // for an empty list.
    if (getPresenter().getHandlerId() == null) {
      loadPage("0.0", true);
    }
    pager = new ListDataController<>(this, activities,
        getString(R.string.noActivities), "0.0", "0.0", getActivity(),
        new ActivityListUpdater(),
        false, false,
        explorer.getContentView(), explorer.getFooterView(), explorer.getHeaderView());
  }

  private BroadcastReceiver updateReceiver;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Redraws the rows when the local "error-notification" broadcast arrives. It is registered in
    // onResume and unregistered in onPause, so it fires only while the fragment is resumed.
    updateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        UserActivityFragment.this.activityAdapter.notifyDataSetChanged();
      }
    };
  }

  @Override
  public void onPause() {
    super.onPause();
    // Leaving the screen reports the newest activity's timestamp as read through NotiReadService,
    // unless every row was already read.
    if (activityAdapter != null) activityAdapter.markRead("clear");
    // The pager lets go of the host's views here and is reattached in onResume.
    if (pager != null) pager.detach();
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
  }

  @Override
  public void onResume() {
    if (pager != null) {
      FragmentActivity act = getActivity();
      if (act instanceof ExplorerView) {
        ExplorerView explorer = (ExplorerView) act;
        // Reattachment runs only when the host is an ExplorerView, and it runs before
        // super.onResume.
        pager.restore(this, act, explorer.getContentView(), explorer.getFooterView(), explorer.getHeaderView());
      }
    }
    super.onResume();
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("com.obretia.ride_allinone.error-notification"));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("TIMESTAMP", timestamp);
    outState.putParcelable("COMMENT_EXPLORABLE", commentExplorable);
    // The pager writes its records into the same bundle that onActivityCreated later checks with
    // lacksSavedRecords.
    if (pager != null) pager.saveState(outState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ListView list = getListView();
    // List dividers are switched off because each row shows or hides its own delimiter view in
    // getView.
    list.setDivider(null);
    list.setDividerHeight(0);
    list.setCacheColorHint(0);
    list.setFooterDividersEnabled(false);
    list.setHeaderDividersEnabled(false);

    // Runs only on a first creation, not when the fragment is rebuilt from saved state.
    if (savedInstanceState == null) Analytics.setUserId("Tab : Activity");
  }

  @Override
  public void showResult(ResponseType action, String requestType, String response) {
    // ERROR replies for the activity request go to the pager; other ERROR replies go to the base
    // class. Any action other than ERROR or STRING stops here.
    if (action == ResponseType.ERROR) {
      if ("GET_USER_ACTIVITIES".equals(requestType)) {
        pager.setError(response);
      } else {
        super.showResult(action, requestType, response);
      }
    } else if (action != ResponseType.STRING) return;

    if (response == null) return;

    JsonObjectWrapper json;
    // A reply that is not valid JSON is dropped without any message.
    try {
      json = new JsonObjectWrapper(response);
    } catch (JSONException e) {
      return;
    }

    try {
      // The outer object carries the status code, and RESPONSE_TEXT holds a second JSON string
      // that is parsed again below.
      int status = json.getInt("RESPONSE_STATUS");
      String text = json.optNullableString("RESPONSE_TEXT");

      if ("GET_USER_ACTIVITIES".equals(requestType)) {
        if (status == 200) {
          try {
            ListDataController.PageResult<UserActivity> activities = new ListDataController.PageResult<>();

            JsonObjectWrapper result = new JsonObjectWrapper(text);

            // Kept before the page is applied; setData passes it to the adapter to place the
            // marker rows.
            timestamp = result.optNullableString("related_actions_read_timestamp");
            JsonArrayWrapper jsonActivities = result.optJSONArray("object_list");

            List<UserActivity> parsedActivities = new ArrayList<>();
            if (jsonActivities != null) {
              final int length = jsonActivities.length();
              for (int i = 0; i < length; i++) {
                // Entries that fromJson returns as null are skipped, so parsedActivities can be
                // shorter than length.
                UserActivity activity = UserActivity.fromJson(jsonActivities.getJSONObject(i), getActivity());
                if (activity != null) parsedActivities.add(activity);
              }

              // When object_list is missing, the flags and keys keep the PageResult defaults and
              // the page carries an empty list.
              activities.endReached = false;
              activities.topReached = false;

              // Example: with an empty adapter and parsed timestamps t3, t2, t1, the forward and
              // backward keys are both t1. If the adapter already shows a5 first, forward becomes
              // a5 and backward t1. With nothing parsed, both keys are "0.0".
              String startKey;
              if (activityAdapter.getNonTimeItems().size() != 0) {
                UserActivity lastItem = activityAdapter.getNonTimeItems().get(0);
                startKey = lastItem.getTimestamp();
              } else if (length == 0 || parsedActivities.size() <= 0) {
                startKey = "0.0";
              } else {
                startKey = parsedActivities.get(parsedActivities.size() - 1).getTimestamp();
              }
              if (length == 0 || parsedActivities.size() <= 0) {
                activities.forwardKey = "0.0";
                activities.backwardKey = "0.0";
              } else {
                activities.forwardKey = startKey;
                activities.backwardKey = parsedActivities.get(parsedActivities.size() - 1).getTimestamp();
              }
            }

            activities.items = parsedActivities;

            // Hands the parsed page to the pager, which merges it through ActivityListUpdater.
            pager.applyPage(activities);
          } catch (JSONException e) {
            // A malformed payload and a non-200 status both show the generic network error in the
            // pager.
            pager.setError(getString(R.string.networkError));
            e.printStackTrace();
          }
        } else {
          pager.setError(getString(R.string.networkError));
        }
      } else if ("GET_PHOTO".equals(requestType) || "GET_VIDEO".equals(requestType)) {
        if (status == 200) {
          try {
            JsonObjectWrapper data = new JsonObjectWrapper(text);
            User owner = new User(data.getJSONObject("user"));

            Explorable explorable = (("GET_PHOTO".equals(requestType)) ? Explorable.ExplorableType.PHOTO : Explorable.ExplorableType.VIDEO)
                .fromJson(data, owner, 0, "", AppUtils.getScreenSize(getActivity()), null);
            openExplorable(getActivity(), explorable, explorable.getOwner(), this);
          } catch (JSONException e) {
            // Media and user failures only show a short toast; the list itself is not changed.
            Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
          }
        } else {
          Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
        }
      } else if ("DOWNLOAD_USER".equals(requestType)) {
        // Opens the stored commentExplorable with the user parsed from the reply.
        if (status == 200) {
          try {
            JsonObjectWrapper data = new JsonObjectWrapper(text);
            User user = new User(data);
            openExplorable(getActivity(), commentExplorable, user, this);
          } catch (JSONException e) {
            Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
          }
        } else {
          Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
        }
      }
    } catch (JSONException e) {
      // JSON errors outside the inner try blocks, such as reading RESPONSE_STATUS, end here with
      // only a printed stack trace.
      e.printStackTrace();
    }
  }

  @Override
  public boolean isLoadingEnabled(String requestName) {
    // True only for the activity list request.
    return "GET_USER_ACTIVITIES".equals(requestName);
  }

  @Override
  public void setData(List<UserActivity> items) {
    // The adapter rebuilds its rows, with marker rows, from the pager's records and the stored
    // read timestamp.
    activityAdapter.setActivities(items, timestamp);
  }

  @Override
  public ListDataController.ListTargets getTargets() {
    // The pager works on this list view together with the activity adapter.
    return new ListDataController.ListTargets(getListView(), activityAdapter);
  }

  /**
   * An empty list needs no extra handling here.
   */
  @Override
  public void onEmpty() {
  }

  /**
   * Ignored, so the adapter set in onActivityCreated stays in place.
   */
  @Override
  public void setAdapter(ListAdapter adapter) {
  }

  /**
   * Its rows mix real activities with marker entries whose timestamp is "TIMESTAMP" or
   * "OLDER_TIMESTAMP". It also holds the static follow helpers that other screens call.
   */
  public static class ActivityAdapter extends BaseAdapter implements ItemsListener {
    private List<UserActivity> items;
    private final Activity context;
    private final UserActivityFragment fragment;
    /**
     * Semibold font applied through spans to the activity row text.
     */
    private final Typeface typeface;
    /**
     * App language, used to look up trick translations for the trick cards.
     */
    private final String locale;
    /**
     * Set by setActivities when the first entry is already covered by the read timestamp. While
     * true, markRead sends nothing.
     */
    private boolean allRead;

    public ActivityAdapter(List<UserActivity> activities, UserActivityFragment fragment) {
      this.items = activities;
      this.context = fragment.getActivity();
      this.fragment = fragment;

      typeface = FontManager.getSemiboldFont();

      locale = AppPrefs.getAppLanguage(context);
    }

    /**
     * An empty list leaves the current rows and allRead unchanged. The first entry sets allRead,
     * the last sets allNew, and markers are added only when both are false. Example: if A and B
     * compare below the read timestamp and C compares at or above it, the rows become TIMESTAMP,
     * A, B, OLDER_TIMESTAMP, C. When all are read or all are new, the list is copied without
     * markers.
     */
    public void setActivities(List<UserActivity> activities, String timestamp) {
      if (!activities.isEmpty()) {
        allRead = FeedFragment.compareTimestamps(timestamp, activities.get(0).getTimestamp()) >= 0;
        boolean allNew = FeedFragment.compareTimestamps(timestamp, activities.get(activities.size() - 1).getTimestamp()) < 0;

        // Spare capacity only covers the one or two markers; it does not change what is added.
        final int extraSpace = allRead ? 1 : 2;

        items = new ArrayList<>(activities.size() + extraSpace);

        // Mixed new and read items: mark the new block and the start of the older one
        if (!allRead && !allNew) {
          items.add(UserActivity.createTimeMarker("TIMESTAMP"));
          boolean separatorInserted = false;
          for (UserActivity activity : activities) {
            // Marker entries in the input are skipped by the test, so only a real activity can
            // trigger the single OLDER_TIMESTAMP marker.
            if (!separatorInserted && !"TIMESTAMP".equals(activity.getTimestamp()) && !"OLDER_TIMESTAMP".equals(activity.getTimestamp()) && FeedFragment.compareTimestamps(timestamp, activity.getTimestamp()) >= 0) {
              items.add(UserActivity.createTimeMarker("OLDER_TIMESTAMP"));
              separatorInserted = true;
            }
            items.add(activity);
          }
        } else {
          items.addAll(activities);
        }
      }
    }

    /**
     * Sends the timestamp of the first real activity, with markers excluded, to NotiReadService.
     * An empty list sends nothing.
     */
    public void markRead(String reason) {
      if (!allRead && !getNonTimeItems().isEmpty()) {
        context.startService(new Intent(context, NotiReadService.class)
            .putExtra("TIMESTAMP", getNonTimeItems().get(0).getTimestamp()));
      }
    }

    @Override
    public void onItemToggled(long id) {
      notifyDataSetChanged();
    }

    @Override
    public void onDataChanged() {
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      // A null list counts as zero rows, so the list view asks for no views.
      return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
      return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return items == null ? 0 : items.get(position).getId();
    }

    /**
     * The ordinals are the view type numbers. getViewTypeCount returns 3 and getView turns a
     * number back through values(), so adding a kind means changing both.
     */
    enum RowType {
      TIME_MARKER,
      ACTIVITY,
      CAN_YOU_HELP_OR_TRICK_ACCEPTED
    }

    @Override
    public int getViewTypeCount() {
      return 3;
    }

    @Override
    public int getItemViewType(int position) {
      // Markers come first. A "can you help" reply, or a "completed trick review" with a nonzero
      // trick id, gets the card. Everything else, including a review with trick id 0, is a plain
      // row whose text comes from buildActivityText. A real row needs a non-null reply type here.
      UserActivity item = items.get(position);

      if (isTimeMarker(item)) {
        return RowType.TIME_MARKER.ordinal();
      } else if (item.getReplyType().contains("can you help") ||
              (item.getReplyType().contains("completed trick review") &&
               item.getTrickId() != 0)) {
        return RowType.CAN_YOU_HELP_OR_TRICK_ACCEPTED.ordinal();
      } else {
        return RowType.ACTIVITY.ordinal();
      }
    }

    private boolean isTimeMarker(UserActivity item) {
      return "TIMESTAMP".equals(item.getTimestamp()) || "OLDER_TIMESTAMP".equals(item.getTimestamp());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final UserActivity activity = items.get(position);

      // A recycled convertView is reused as it stands. The list view only hands back views of the
      // same type, so only a new view is inflated by kind.
      final RowType type = RowType.values()[getItemViewType(position)];
      View view = convertView;
      if (view == null) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (type) {
          case TIME_MARKER:
            view = inflater.inflate(R.layout.noti_time_marker, parent, false);
            break;
          case ACTIVITY:
            view = inflater.inflate(R.layout.noti_list_item, parent, false);
            break;
          case CAN_YOU_HELP_OR_TRICK_ACCEPTED:
            view = inflater.inflate(R.layout.can_you_help, parent, false);
            break;
        }
      }

      // The delimiter shows unless the row is last or the next row is a card. Example: for the
      // rows marker, activity, card, the marker shows it, the activity hides it, and the card is
      // skipped.
      if (type != RowType.CAN_YOU_HELP_OR_TRICK_ACCEPTED) {
        view.findViewById(R.id.delimiter).setVisibility((position != getCount() - 1 &&
            RowType.values()[getItemViewType(position + 1)] != RowType.CAN_YOU_HELP_OR_TRICK_ACCEPTED) ?
            View.VISIBLE : View.GONE);
      }

      switch (type) {
        case TIME_MARKER:
          ((TextView) view.findViewById(R.id.textTimeMarkerTv)).setText("TIMESTAMP".equals(activity.getTimestamp()) ? R.string.newActivity : R.string.older);
          break;
        case CAN_YOU_HELP_OR_TRICK_ACCEPTED:
          // A trick review takes its trick and name from the activity's own translation. A help
          // request looks them up in TrickRepository by trick id and the app language.
          boolean isTrickReview = activity.getReplyType().contains("completed trick review");

          try {
            View trickContainer = view.findViewById(R.id.questionedTrick);
            ImageView difficultyArrow = (ImageView) trickContainer.findViewById(R.id.trickArrow);

            Trick trick;
            if (isTrickReview) {
              trick = activity.getTrickTranslation().getTrick();
            } else {
              trick = TrickRepository.getTrick(activity.getTrickId());
            }

            // Levels outside the four listed leave the arrow image as it was.
            switch (DifficultyLevel.fromTrickInfo(trick)) {
              case BEGINNER:
                difficultyArrow.setImageResource(R.drawable.trick_button_easy_arrow);
                break;
              case INTERMEDIATE:
                difficultyArrow.setImageResource(R.drawable.trick_button_medium_arrow);
                break;
              case ADVANCED:
                difficultyArrow.setImageResource(R.drawable.trick_button_hard_arrow);
                break;
              case PRO:
                difficultyArrow.setImageResource(R.drawable.trick_button_pro_arrow);
                break;
              default:
                break;
            }

            final TextView trickText = (TextView) trickContainer.findViewById(R.id.canTrickText);

            final TrickTranslation trickTranslation;
            if (isTrickReview) {
              trickTranslation = activity.getTrickTranslation();
            } else {
              trickTranslation = TrickRepository.getTranslation(trick.getId(), locale);
            }
            // Tapping the trick name on a help card logs an event and opens the question or the
            // question list; on a review card it opens the trick page. The whole card does the
            // same without the extra event.
            TrickBinder.bindTrickName(false, trickContainer, trickText, trickTranslation, context, new ItemClickListener() {
              @Override
              public void onItemClick(TrickTranslation item) {
                if (!isTrickReview) {
                  Analytics.trackEvent(AnalyticsCategory.NOTIFICATIONS, "Tap : Trick button", "can you help");
                  handleCanYouHelp(activity);
                } else {
                  Navigator.openTrickPage(context, item.getName(), item.getTrickId(), fragment, null);
                }
              }
            });
            view.setOnClickListener(new DebouncedClickListener() {
              @Override
              public void onClicked(View view) {
                if (!isTrickReview) {
                  handleCanYouHelp(activity);
                } else {
                  Navigator.openTrickPage(context, trickTranslation.getName(), trickTranslation.getTrickId(), fragment, null);
                }
              }
            });
          } catch (RidersException e) {
            // A repository failure skips only the trick binding; the heading, message and pictures
            // below are still set.
            e.printStackTrace();
          }

          ((TextView) view.findViewById(R.id.newQuestions)).setText(isTrickReview ?
              fragment.getString(R.string.trickIsAvailable) :
          activity.getHeading());
          ((TextView) view.findViewById(R.id.canYouHelpTv)).setText(isTrickReview ?
              fragment.getString(R.string.yourTrickIsAdded) :
          activity.getMessage());

          // A review shows only the reviewed user's picture. A help card uses the activity's
          // picture list, and a null list skips the picture block.
          String[] userProfilePictures;
          if (isTrickReview) {
            userProfilePictures = new String[1];
          } else {
            userProfilePictures = activity.getUserPictures();
          }

          if (isTrickReview) {
            userProfilePictures[0] = activity.getUser().pictureUrl;
          }

          if (userProfilePictures != null) {
            ImageView userCentral = (ImageView) view.findViewById(R.id.userCentral);
            ImageView userLeft = (ImageView) view.findViewById(R.id.userLeft);
            ImageView userRight = (ImageView) view.findViewById(R.id.userRight);

            final List<ImageView> images = new ArrayList<>(3);
            images.add(userCentral);
            images.add(userLeft);
            images.add(userRight);

            // Images are listed centre, left, right. One picture uses the centre only. Two use
            // left and right, with the activityUserMargin2 gap, and hide the centre. Three use all
            // slots with the activityUserMargin3 gap. Zero hides the sides, and any other count
            // changes nothing.
            switch (userProfilePictures.length) {
              case 0:
                userLeft.setVisibility(View.INVISIBLE);
                userRight.setVisibility(View.INVISIBLE);
                break;
              case 1:
                PictureUtils.loadPicture(userProfilePictures[0], fragment, userCentral);

                for (int i = 0; i < images.size(); i++) {
                  if (i < 1) images.get(i).setVisibility(View.VISIBLE);
                  else images.get(i).setVisibility(View.INVISIBLE);
                }

                break;
              case 2:
                setMargins2(userLeft, 0, 0,
                    context.getResources().getDimensionPixelSize(R.dimen.activityUserMargin2), 0);
                setMargins2(userRight, context.getResources().getDimensionPixelSize(R.dimen.activityUserMargin2), 0,
                    0, 0);
                PictureUtils.loadPicture(userProfilePictures[0], fragment, userLeft);
                PictureUtils.loadPicture(userProfilePictures[1], fragment, userRight);

                for (int i = 0; i < images.size(); i++) {
                  if (i > 0) images.get(i).setVisibility(View.VISIBLE);
                  else images.get(i).setVisibility(View.INVISIBLE);
                }

                break;
              case 3:
                setMargins2(userLeft, 0, 0,
                    context.getResources().getDimensionPixelSize(R.dimen.activityUserMargin3), 0);
                setMargins2(userRight, context.getResources().getDimensionPixelSize(R.dimen.activityUserMargin3), 0,
                    0, 0);
                PictureUtils.loadPicture(userProfilePictures[0], fragment, userLeft);
                PictureUtils.loadPicture(userProfilePictures[1], fragment, userCentral);
                PictureUtils.loadPicture(userProfilePictures[2], fragment, userRight);

                for (int i = 0; i < images.size(); i++) {
                  if (i < 3) images.get(i).setVisibility(View.VISIBLE);
                  else images.get(i).setVisibility(View.INVISIBLE);
                }
                break;
            }
          }
          break;
        case ACTIVITY:
          final ImageView userPicture = (ImageView) view.findViewById(R.id.userProfilePicture);
          TextView userNameTv = (TextView) view.findViewById(R.id.userNameTv);
          ImageView userFollowedIv = (ImageView) view.findViewById(R.id.userFollowedIv);
          // Tapping the picture logs the reply type and opens the activity user's profile.
          userPicture.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
              Analytics.trackEvent(AnalyticsCategory.NOTIFICATIONS, "Tap : User image", activity.getReplyType());
              openProfile(context, activity.getUser(), fragment);
            }
          });

          final User user = activity.getUser();
          final String userName = user.getName();
          // Called before the spans are built because it also sets the follow icon, the thumbnail
          // and the row's click handling, as well as returning the middle text.
          final String activityText = buildActivityText(activity, userFollowedIv, userPicture,
              (ImageView) view.findViewById(R.id.activityThumb), view);
          final String time = AppUtils.formatRelativeTimeShort(activity.getTimestamp(), context);
          // The text is "name activity time" joined by single spaces, and the span offsets follow
          // that layout. Example: a 3-letter name, 17-character activity text and a 2-character
          // time give activity 4 to 21 and time 22 to 24, the full length.
          final StringBuilder text = new StringBuilder(userName).append(' ').append(activityText).append(' ').append(time);
          final SpannableString spannedTitle = new SpannableString(text);
          spannedTitle.setSpan(new ForegroundColorSpan(fragment.getResources().getColor(R.color.notiWhiteTextColor)), 0, userName.length(), 0);
          spannedTitle.setSpan(new ProximaNovaSpan(typeface), 0, userName.length(), 0);
          int activityStart = userName.length() + 1;
          int activityEnd = activityStart + activityText.length();
          int timeStart = activityEnd + 1;
          int timeEnd = timeStart + time.length();
          spannedTitle.setSpan(new ForegroundColorSpan(fragment.getResources().getColor(R.color.notiGreyTextColor)), activityStart, activityEnd, 0);
          spannedTitle.setSpan(new ForegroundColorSpan(fragment.getResources().getColor(R.color.notiDarkGreyTextColor)), timeStart, timeEnd, 0);
          // The custom font runs from the activity text through the time; the name already
          // received it above.
          spannedTitle.setSpan(new ProximaNovaSpan(typeface), activityStart, timeEnd, 0);

          userNameTv.setText(spannedTitle);

          PictureUtils.loadPictureWithPlaceholder(user.pictureUrl, fragment, userPicture, R.drawable.rider_dark);
          break;
      }

      return view;
    }

    /**
     * The image must sit in a RelativeLayout, because its layout params are cast and changed in
     * place.
     */
    private void setMargins2(ImageView view, int left, int top, int rigth, int bottom) {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
      layoutParams.setMargins(left, top, rigth, bottom);
    }

    /**
     * With no question attached it calls openTrickQuestions for the trick id; otherwise it opens
     * that question's detail.
     */
    private void handleCanYouHelp(UserActivity activity) {
      Analytics.trackEvent(AnalyticsCategory.NOTIFICATIONS, "Select", "can you help");

      if (activity.getQuestion() == null) {
        Navigator.openTrickQuestions(context, fragment, activity.getTrickId(), 0);
      } else {
        Navigator.openQuestionDetail(context, fragment, activity.getQuestion());
      }
    }

    /**
     * Shared by upvote and question-reply rows. The icon and the question text depend on whether
     * the reply type contains "upvoted". The sentence is chosen by exact reply type, and unmatched
     * types append nothing and log an empty label. For "upvoted an answer" the opened question is
     * rebuilt from the comment JSON with the original question's trick id.
     */
    private static void bindUpvote(final Fragment fragment, final UserActivity activity, StringBuilder result, ImageView image, View container) {
      final Activity context = fragment.getActivity();

      image.setImageResource(activity.getReplyType().contains("upvoted")
          ? R.drawable.upvote_icon
          : R.drawable.question_icon);

      try {
        final String trickName = TrickRepository.getTrickName(activity.getTrickId(), context);
        final String questionText;
        if (activity.getReplyType().contains("upvoted")) {
          questionText = activity.getQuestion().comment;
        } else {
          JsonObjectWrapper comment = new JsonObjectWrapper(activity.getCommentJson());
          questionText = comment.optNullableString("comment");
        }

        String tap = "Tap : Media image";

        if ("upvoted a question".equals(activity.getReplyType())) {
          result.append(context.getString(R.string.upvotedQuestion, trickName, questionText));
          tap = "Tap : Question image";
        } else if ("upvoted an answer".equals(activity.getReplyType())) {
          result.append(context.getString(R.string.upvotedAnswer, trickName, questionText));
          tap = "Tap : Upvote image";
        } else if ("replied to a liked comment".equals(activity.getReplyType())) {
          result.append(context.getString(R.string.repliedToLikedComment, trickName, questionText));
        } else if ("replied to comment".equals(activity.getReplyType())) {
          result.append(context.getString(R.string.answeredQuestion, trickName, questionText));
        } else {
          tap = "";
        }

        final Question question;
        if (activity.getReplyType().equals("upvoted an answer")) {
          Comment comment = Comment.fromJson(new JsonObjectWrapper(activity.getCommentJson()));
          question = new Question(comment, activity.getQuestion().trickId);
        } else {
          question = activity.getQuestion();
        }

        // Copied into a final local so the click handler can read the chosen label.
        final String label = tap;
        image.setOnClickListener(new DebouncedClickListener() {
          @Override
          public void onClicked(View view) {
            Navigator.openQuestionDetail(context, fragment, question);

            Analytics.trackEvent(AnalyticsCategory.NOTIFICATIONS, label, activity.getReplyType());
          }
        });

        container.setOnClickListener(new DebouncedClickListener() {
          @Override
          public void onClicked(View view) {
            Analytics.trackEvent(AnalyticsCategory.NOTIFICATIONS, "Select", activity.getReplyType());
            Navigator.openQuestionDetail(context, fragment, question);
          }
        });
      } catch (JSONException | RidersException e) {
        e.printStackTrace();
      }
    }

    /**
     * Resets the follow icon to visible and the thumbnail to hidden first, since rows are
     * recycled; bindMedia swaps them back for media rows. The text is chosen by interaction type
     * and then by reply type, and it can be empty when nothing matches.
     */
    private String buildActivityText(final UserActivity activity, ImageView userFollowed,
                                     final ImageView userProfilePicture, final ImageView activityThumb,
                                     final View container) {
      userFollowed.setVisibility(View.VISIBLE);
      activityThumb.setVisibility(View.INVISIBLE);
      StringBuilder result = new StringBuilder();
      String replyType = activity.getReplyType();

      if (replyType != null) {
        final User user = activity.getUser();
        final Explorable explorable = activity.getExplorable();

        // Likes on media show the thumbnail. Likes whose reply type contains "upvoted" reuse the
        // follow icon as the question image.
        if ("like".equals(activity.getInteractionType())) {
          if (replyType.contains("liked")) {
            if (replyType.contains("photo")) {
              result.append(context.getString(R.string.likedPhoto));
            } else {
              result.append(context.getString(R.string.likedVideo));
            }

            result.append(".");

            bindMedia(explorable, activityThumb, activity.getReplyType(), container, userFollowed);
          } else if (replyType.contains("upvoted")) {
            bindUpvote(fragment, activity, result, userFollowed, container);
          }
        } else if ("comment".equals(activity.getInteractionType())) {
          // Comments and replies on media quote the comment through getCommentText. Any other
          // comment type falls through to the question wording in bindUpvote.
          if (replyType.contains("photo") || replyType.contains("video")) {
            if (replyType.contains("commented")) {
              if (replyType.contains("photo")) {
                result.append(context.getString(R.string.commentedPhoto));
              } else {
                result.append(context.getString(R.string.commentedVideo));
              }

              result.append(" \"");
              result.append(getCommentText(activity.getCommentJson()));
              result.append("\"");

              bindMedia(explorable, activityThumb, activity.getReplyType(), container, userFollowed);
            } else if (replyType.contains("replied")) {
              if (replyType.contains("photo")) {
                result.append(context.getString(R.string.repliedPhoto));
              } else {
                result.append(context.getString(R.string.repliedVideo));
              }

              result.append(" \"");
              result.append(getCommentText(activity.getCommentJson()));
              result.append("\"");

              bindMedia(explorable, activityThumb, activity.getReplyType(), container, userFollowed);
            }
          } else {
            bindUpvote(fragment, activity, result, userFollowed, container);
          }
        } else if ("follower".equals(activity.getInteractionType())) {
          // New followers get a follow button for that user, and the row opens their profile.
          if (replyType.equals("started following")) {
            result.append(context.getString(R.string.startedFollowingYou));
            bindFollowButton(userFollowed, user, fragment, fragment.activityAdapter, fragment.getActivity(), false, null,
                0L, activity.getReplyType(), 0);
            container.setOnClickListener(new DebouncedClickListener() {
              @Override
              public void onClicked(View view) {
                Analytics.trackEvent(AnalyticsCategory.NOTIFICATIONS, "Select", activity.getReplyType());
                openProfile(context, activity.getUser(), fragment);
              }
            });
          }
        }

        // These exact reply types are checked after the branch above, whatever the interaction
        // type.
        if (replyType.equals("friend registered")) {
          result.append(context.getString(R.string.friendRegistered));
          bindFollowButton(userFollowed, user, fragment, fragment.activityAdapter, fragment.getActivity(), false, null,
              0L, activity.getReplyType(), 0);
          container.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
              Analytics.trackEvent(AnalyticsCategory.NOTIFICATIONS, "Select", activity.getReplyType());
              openProfile(context, activity.getUser(), fragment);
            }
          });
        } else if (replyType.equals("added to editors pick")) {
          // The word is picked from isStaffPick: true gives the photo word, false the video word.
          final String foto = context.getString(explorable.isStaffPick() ? R.string.photoSmall : R.string.videoSmall);
          result.append(context.getString(R.string.your))
              .append(' ').append(foto).append(' ')
              .append(context.getString(R.string.addedToEditorsPick));
          bindMedia(explorable, activityThumb, activity.getReplyType(), container, userFollowed);
          userProfilePicture.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
              Analytics.trackEvent(AnalyticsCategory.NOTIFICATIONS, "Tap : Media image", activity.getReplyType());
              // Both the picture and the row call registerHandlers and then close the host
              // activity.
              fragment.registerHandlers();
              context.finish();
            }
          });

          container.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
              Analytics.trackEvent(AnalyticsCategory.NOTIFICATIONS, "Select", activity.getReplyType());
              fragment.registerHandlers();
              context.finish();
            }
          });
        } else if (activity.getReplyType().equals("completed trick review")) {
          // A rejected trick shows the server message with an info icon, and tapping the icon or
          // the row shows an alert.
          result.append(context.getString(R.string.trick_was_rejected, activity.getMessage()));
          userFollowed.setImageResource(R.drawable.info_icon);

          DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
              AlertDialogFragment2.showAlert(fragment.getActivity(),
                  fragment.getString(R.string.trickRejectedAlarm));
            }
          };

          userFollowed.setOnClickListener(listener);
          container.setOnClickListener(listener);
        }
      }
      return result.toString();
    }

    /**
     * Hides the follow icon and shows the thumbnail, loaded from a small URL scaled from the
     * item's getTimestamp value and cropped to the centre. A null item leaves the thumbnail shown
     * but unloaded, with no click handling.
     */
    private void bindMedia(final Explorable explorable, ImageView shotImage, final String replyType, final View container, ImageView userFollowed) {
      userFollowed.setVisibility(View.INVISIBLE);
      shotImage.setVisibility(View.VISIBLE);

      if (explorable != null) {
        String shotUrl = PictureUtils.scaleUrl(explorable.getTimestamp(), context, PictureUtils.PictureSize.SMALL);
        com.bumptech.glide.Glide.with(fragment).asDrawable()
            .load(ImageLoader.resolveUrl(shotUrl))
            .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.empty))
            .apply(com.bumptech.glide.request.RequestOptions.errorOf(R.drawable.empty))
            .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
            .into(shotImage);

        container.setOnClickListener(new DebouncedClickListener() {
          @Override
          public void onClicked(View view) {
            Analytics.trackEvent(AnalyticsCategory.NOTIFICATIONS, "Select", replyType);
            // With no owner yet the item is fetched by its media id and opened from showResult;
            // otherwise it opens at once.
            if (explorable.getOwner() == null) {
              loadMediaFor(fragment, explorable.getMediaId(), explorable.isStaffPick());
            } else {
              openExplorableFor(context, explorable, explorable.getOwner(), fragment);
            }
          }
        });

        // Same action as tapping the row, logged under a different label.
        shotImage.setOnClickListener(new DebouncedClickListener() {
          @Override
          public void onClicked(View view) {
            Analytics.trackEvent(AnalyticsCategory.NOTIFICATIONS, "Tap : Media image", replyType);
            if (explorable.getOwner() == null) {
              loadMediaFor(fragment, explorable.getMediaId(), explorable.isStaffPick());
            } else {
              openExplorableFor(context, explorable, explorable.getOwner(), fragment);
            }
          }
        });
      }
    }

    /**
     * Starts from the deleted-comment text and keeps it when "is_removed" is true; a parse failure
     * gives the error text. Text over 75 characters is cut to 75 plus "...", so an 80-character
     * comment becomes 78 characters.
     */
    private String getCommentText(String json) {
      String text = context.getString(R.string.commentDeleted);
      try {
        JsonObjectWrapper comment = new JsonObjectWrapper(json);
        if (!comment.getBoolean("is_removed")) {
          text = comment.optNullableString("comment");
        }
      } catch (JSONException e) {
        e.printStackTrace();
        text = context.getString(R.string.error);
      }

      return text.length() > 75 ? text.substring(0, 75) + "..." : text;
    }

    /**
     * Reads the followed ids from prefs; a parse failure counts as not following. The icon shows
     * the self arrow for the user's own id, resId or the on style when followed, and the off style
     * otherwise. In favourites style a self or followed user hides the button, yet a click handler
     * is still attached whenever the button is non-null.
     */
    public static void bindFollowButton(final ImageView followButton, User user, final Fragment fragment,
                                         final ItemsListener listener, final Activity context,
                                         final boolean favoritesStyle, final ImageView closeButton, final long id,
                                         final String eventName, final int resId) {
      long[] ids;
      try {
        JSONArray json = new JsonArrayWrapper(AppPrefs.getFollowingIds(context));
        ids = new long[json.length()];
        for (int i = 0; i < json.length(); i++) {
          ids[i] = json.getLong(i);
        }
      } catch (JSONException e1) {
        e1.printStackTrace();
        ids = null;
      }

      boolean followsUser = false;
      if (ids != null) {
        for (long userId : ids) {
          // Linear scan over the stored ids; it stops at the first match.
          if (user.id == userId) {
            followsUser = true;
            break;
          }
        }
      }

      boolean isSelf = AppPrefs.getUid(context) == user.id;

      // Passed to the click listener; FollowCallback hands it on as the follow flag, so tapping
      // follows a user who is not yet followed.
      final boolean notFollowing = !followsUser;

      int drawable = favoritesStyle ? R.drawable.follow_button_off_normal : R.drawable.following_off_icon;

      if (isSelf) {
        drawable = R.drawable.profile_list_self_arrow;
      } else if (followsUser) {
        if (resId != 0) {
          drawable = resId;
        } else {
          drawable = favoritesStyle ? R.drawable.follow_button_on_normal : R.drawable.following_on_icon;
        }
      }

      if (followButton != null) {
        if ((isSelf || followsUser) && favoritesStyle) {
          followButton.setVisibility(View.INVISIBLE);
        } else {
          followButton.setVisibility(View.VISIBLE);
          followButton.setImageResource(drawable);
        }

        followButton.setOnClickListener(new ActivityFollowClickListener(eventName, isSelf, context, fragment, notFollowing, user,
            listener, favoritesStyle, closeButton, id));
      }
    }

    /**
     * Returns a new list on each call with markers removed; index 0 is the first real activity,
     * used for paging keys and markRead.
     */
    public List<UserActivity> getNonTimeItems() {
      final List<UserActivity> result = new ArrayList<>();

      for (UserActivity item : items) {
        if (!isTimeMarker(item)) {
          result.add(item);
        }
      }

      return result;
    }

    private static void hide(ImageView imageView) {
      imageView.setVisibility(View.GONE);
    }

    /**
     * The local follow count and following set change first, then the feed's swipe cache is
     * cleared and the listener redraws. FollowService carries the change to the server, with the
     * follow flag, user id and name as extras.
     */
    private static void applyFollow(Fragment fragment, Activity context, boolean follow,
                                    User user, ItemsListener listener, boolean favoritesStyle,
                                    ImageView closeButton, long id) {
      AppPrefs.addFollowingCount(context, follow ? 1 : -1);
      AppPrefs.updateFollowing(context, user.id, follow);
      if (fragment instanceof FeedFragment) {
        FeedFragment f = (FeedFragment) fragment;
        if (f.swipeHelper != null) {
          f.swipeHelper.clearCache();
        }
      }
      if (listener != null) {
        listener.onItemToggled(id);
      }
      if (favoritesStyle && closeButton != null) {
        closeButton.setVisibility(View.VISIBLE);
        closeButton.bringToFront();
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        // The close button is set to GONE once the fade-out's duration has passed.
        closeButton.postDelayed(() -> hide(closeButton), animation.getDuration());
        closeButton.startAnimation(animation);
        Analytics.trackEvent(AnalyticsCategory.FEED, follow ? "Follow" : "Unfollow", id + "/" + user.id);
      }
      context.startService(new Intent(context, FollowService.class)
          .putExtra("FOLLOW", follow)
          .putExtra("USER_ID", user.id)
          .putExtra("USER_NAME", user.getName()));
    }

    /**
     * Package-level entry used by FollowCallback.onPositive.
     */
    static void applyFollowFor(Fragment fragment, Activity context, boolean follow,
                               User user, ItemsListener listener, boolean favoritesStyle,
                               ImageView closeButton, long id) {
      applyFollow(fragment, context, follow, user, listener, favoritesStyle, closeButton, id);
    }
  }

  /**
   * An append adds the page to the set; a prepend, or any merge when the set holds over 1000
   * items, replaces the set with the page. An empty appended page marks the end. Keys come from
   * the merged set: forward is its last timestamp and backward its first, or "0.0" when empty. The
   * return value tells whether the set was cleared; for example, 1001 items plus an appended page
   * of 20 leave 20 and return true.
   */
  public static class ActivityListUpdater implements ListDataController.ResultMerger<UserActivity> {
    @Override
    public boolean merge(ArrayList<UserActivity> set, ListDataController.PageResult<UserActivity> result, boolean append) {
      int size = set.size();

      boolean clearedSet = size > 1000 || !append;
      List<UserActivity> items = result.items;
      if (items == null) {
        items = new ArrayList<>();
      }
      int itemCount = items.size();
      if (append) {
        result.endReached = itemCount == 0;
      } else {
        result.topReached = false;
      }

      if (clearedSet) {
        set.clear();
      }
      set.addAll(items);

      if (clearedSet) set.trimToSize();

      if (set.size() != 0) {
        result.forwardKey = set.get(set.size() - 1).getTimestamp();
        result.backwardKey = set.get(0).getTimestamp();
      } else {
        result.forwardKey = "0.0";
        result.backwardKey = "0.0";
      }

      return clearedSet;
    }
  }

  /**
   * Static wrappers that call this fragment's private media loading and comment opening.
   */
  static final void loadMediaFor(UserActivityFragment f, long inId, boolean isPhoto) {
    f.loadMedia(inId, isPhoto);
  }

  static final void openExplorableFor(Activity a, Explorable u, User user, Fragment f) {
    UserActivityFragment.openExplorable(a, u, user, f);
  }

  private void loadMedia(long id, boolean isPhoto) {
    // Requests base/user_content/photos/{id} or videos/{id}; the reply is handled in showResult
    // under GET_PHOTO or GET_VIDEO.
    getPresenter().requestGet(isPhoto ? "GET_PHOTO" : "GET_VIDEO", ApiUrls.baseUriBuilder()
        .appendPath("user_content")
        .appendPath(isPhoto ? "photos" : "videos")
        .appendPath(Long.toString(id))
        .toString());
  }

  private static void openProfile(Activity a, User user, Fragment fragment) {
    Navigator.openProfile(a, user, fragment);
  }

  private static void openExplorable(Activity a, Explorable u, User owner, Fragment fragment) {
    // Opens the comments screen for the item with the given owner.
    Navigator.openExplorableComments(a, u, owner, fragment);
  }
}
