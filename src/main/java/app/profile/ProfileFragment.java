/*
 * Shows a user's profile header above a paged grid or list of that user's media. Requests go
 * through the dialog manager under string tags, and each reply lands in showResult, which unwraps
 * the JSON envelope and routes by tag. A ListDataController drives paging: it calls loadPage, and
 * parseMediaPage turns each reply into a PageResult that the controller applies. user, tips and
 * tipCount are pushed into the adapter after each change and are kept across recreation in the
 * saved-state bundle. onCreate builds the upload receiver, onActivityCreated reads arguments and
 * builds the recycler, and onResume restores or creates the loader and schedules a first fetch.
 */
package app.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.service.LikeService;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.ExtendedUser;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.Location;
import com.obretia.ride_allinone.model.Tip;

import app.progress.ExplorerView;

import actions.ExplorableAdapter;

import addmedia.BaseFragment;
import addmedia.CommentsFragment;
import addmedia.FeedFragment;
import addmedia.Refreshable;

import app.profile2.ProfileAdapter;

import dialogs.AlertDialogFragment;
import dialogs.AlertListener;

import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.FeedOptions;
import app.prefs.ImageLoader;
import app.prefs.ListDataController;

import com.obretia.ride_allinone.controller.BaseActivity;

import requests.ApiUrls;
import requests.ResponseType;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProfileFragment extends BaseFragment
        implements ListDataController.DataSource<Explorable>, Refreshable, ExplorableAdapter.Callbacks {
    /**
     * Public page-size constant, picked by the application's debug flag when the class loads.
     */
    public static final long PAGE_LIMIT = RidersApplication.getInstance().isDebug() ? 3335 : 18;
    /**
     * Listens for the upload-finished local broadcast; it is built in onCreate and registered only
     * between onResume and onPause.
     */
    private BroadcastReceiver uploadReceiver;
    /**
     * Media id of the post whose deletion is in flight, or -1 when there is none. It is set just
     * before the DELETE_POST request so showResult knows which record to remove, and it is saved
     * under PROFILE_MEDIA so it survives recreation.
     */
    private long pendingPostId = -1;

    /**
     * Paging controller; it stays null until loadFeed builds it, and it holds the records that are
     * pushed into the adapter.
     */
    private ListDataController<Explorable> loader;
    private ProfileAdapter adapter;
    /**
     * Set when an avatar or cover upload returns; onResume then rebuilds the feed from the top.
     */
    private boolean resetRequired;
    /**
     * True when the profile is the signed-in user's own. It decides which id the media URL uses
     * and whose user object new posts carry.
     */
    private boolean isSelf;
    private ExtendedUser user;
    private boolean isListLayout;
    /**
     * Set once the first user reply has started paging, or once the own profile is taken from
     * prefs. It keeps the first page from loading twice and gates fetchTipsIfLoaded.
     */
    private boolean isLoaded;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Bundle kept from onCreate and onActivityCreated until loadFeed uses it to rebuild the
     * loader; loadFeed then sets it to null.
     */
    private Bundle savedState;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Screen width, used by loadImage to turn off cropping for full-width items.
     */
    private int screenWidth;
    private int tipCount;
    /**
     * Tips from the RETREIVE_USER reply. Together with tipCount they go into the adapter's header
     * next to user.
     */
    private Tip tips[];

    /**
     * With an EXPLORABLE extra, shows the item in the host and copies its new state onto every
     * adapter item with the same media id, not just the first. Without the extra, only the header
     * data is refreshed. The host activity must implement ExplorerView.
     */
    @Override
    public void onDataChanged(Bundle extras) {
        Explorable e = extras.getParcelable("EXPLORABLE");
        if (e != null) {
            ((ExplorerView) getActivity()).showExplorable(e, false);
            List<Explorable> items = adapter.getItems();
            for (Explorable item : items) {
                if (item.getMediaId() == e.getMediaId()) {
                    item.copyFrom(e);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            adapter.setProfileData(user, tips, tipCount);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An ERROR with GET_PROFILE only shows a toast and stops. Other ERRORs go to the loader
     * (PROFILE_MEDIA) or to the base class, then continue into the parsing below. Any other
     * non-STRING type is ignored. A STRING reply is a JSON object whose RESPONSE_STATUS and
     * RESPONSE_TEXT hold the status and the body, and the body is handled per tag.
     */
    @Override
    public void showResult(ResponseType resultType, String source, String requestTag) {
        if (resultType == ResponseType.ERROR) {
            if ("GET_PROFILE".equals(source)) {
                Toast.makeText(getActivity(), getString(R.string.error) + requestTag, Toast.LENGTH_LONG).show();
                return;
            } else if ("PROFILE_MEDIA".equals(source)) {
                showError(requestTag);
            } else {
                super.showResult(resultType, source, requestTag);
            }
        } else if (resultType != ResponseType.STRING) {
            return;
        }
        if (requestTag == null) {
            return;
        }
        JsonObjectWrapper jc;
        try {
            // Text that is not a JSON object is dropped without notice.
            jc = new JsonObjectWrapper(requestTag);
        } catch (JSONException ignore) {
            return;
        }
        try {
            int responseStatus = jc.getInt("RESPONSE_STATUS");
            String responseText = jc.getText("RESPONSE_TEXT");
            if ("GET_PROFILE".equals(source)) {
                if (responseStatus == 200) {
                    // A good own-profile reply is stored through ProfileUpdateService and then
                    // read back from prefs, so user comes from the stored copy.
                    ProfileUpdateService.saveProfileJson(responseText, getActivity());
                    user = AppPrefs.getUser(getActivity());
                    adapter.setProfileData(user, tips, tipCount);
                    adapter.notifyDataSetChanged();
                } else {
                    // Any other status gives up on the profile: the user is sent to
                    // ExploreActivity and this activity is finished.
                    Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), ExploreActivity.class));
                    getActivity().finish();
                }
            } else if ("PROFILE_MEDIA".equals(source)) {
                if (responseStatus == 200) {
                    // The page is applied first. After the first load, fetchTipsIfLoaded then
                    // fetches the user again to refresh the header and tips.
                    parseMediaPage(responseText);
                    fetchTipsIfLoaded();
                } else {
                    showError(getString(R.string.networkError) + ' ' + responseStatus);
                }
            } else if ("DELETE_POST".equals(source)) {
                // The record matching pendingPostId is removed from the loader's records and from
                // the adapter, and the host is shown the removed item with the flag true.
                Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                ArrayList<Explorable> records = loader.getRecords();
                Explorable removed = FeedFragment.removeById(records, pendingPostId, adapter, adapter);
                if (removed != null) {
                    final FragmentActivity activity = getActivity();
                    if (activity instanceof ExplorerView) {
                        ExplorerView explorerView = (ExplorerView) activity;
                        explorerView.showExplorable(removed, true);
                    }
                }
                // Cleared afterwards so a later delete starts with no pending id.
                pendingPostId = -1;
            } else if ("RETREIVE_USER".equals(source)) {
                if (responseStatus == 200) {
                    try {

                        JsonObjectWrapper usr = new JsonObjectWrapper(responseText);
                        user = ExtendedUser.fromJson(usr);
                        // The full user is written back into the arguments, so a later
                        // readArguments sees it.
                        getArguments().putParcelable("GET_PROFILE", user);
                        tips = Tip.fromJsonArray(usr.optJSONArray("tips"));
                        tipCount = usr.optInt("tip_count");
                        adapter.setProfileData(user, tips, tipCount);
                        adapter.notifyDataSetChanged();
                        // The first good user reply starts paging from key 0.0. Later ones, such
                        // as those from fetchTipsIfLoaded after each page, only refresh the
                        // header, which keeps the page-then-fetch cycle from repeating.
                        if (!isLoaded) {
                            isLoaded = true;
                            loadPage("0.0", true);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the list by passing the loader a blank page with both keys at 0.0 and neither end
     * reached, after cancelling the dialog manager's request. It then asks for page 0.0, but only
     * if isLoading reports no handler after the cancel.
     */
    private void resetFeed() {
        resetRequired = false;
        getDialogManager().cancel();
        ListDataController.PageResult<Explorable> page = new ListDataController.PageResult<>();
        page.forwardKey = "0.0";
        page.backwardKey = "0.0";
        page.items = new ArrayList<>();
        page.endReached = false;
        page.topReached = false;
        loader.onPageLoaded(page);
        if (!isLoading()) {
            loadPage("0.0", true);
        }
    }

    /**
     * Asks for the user with the tips and activity fields; the reply returns to showResult under
     * RETREIVE_USER.
     */
    private void fetchUser(long userId) {
        Uri.Builder builder = ApiUrls.baseUriBuilder()
                .appendPath("users")
                .appendPath(Long.toString(userId))
                .appendQueryParameter("fields", "tips,activity");
        getDialogManager().requestGet("RETREIVE_USER", builder.toString());
    }

    @Override
    public boolean isAllowed(String tag) {
        return false;
    }

    /**
     * Posts a smooth scroll to position 0. For ListView and RecyclerView it also posts a hard jump
     * 200 ms later, which puts position 0 in place whatever the smooth scroll reached. A ListView
     * without an adapter is left alone, and any other view, including null, is ignored.
     */
    public static void scrollToTop(ViewGroup view) {
        if (view instanceof ListView) {
            final ListView listView = (ListView) view;
            if (listView.getAdapter() != null) {
                listView.post(() -> scrollListToTop(listView));
                listView.postDelayed(() -> selectFirstItem(listView), 200);
            }
        } else if (view instanceof RecyclerView) {
            final RecyclerView list = (RecyclerView) view;
            list.post(() -> smoothScrollToTop(list));
            list.postDelayed(() -> jumpToTop(list), 200);
        } else if (view instanceof UltimateRecyclerView) {
            final UltimateRecyclerView recyclerView = (UltimateRecyclerView) view;
            recyclerView.post(() -> scrollUltimateToTop(recyclerView));
        }
    }

    /**
     * Fetches the user again only after the first load and only when a user is known.
     */
    private void fetchTipsIfLoaded() {
        if (isLoaded && user != null) {
            fetchUser(user.id);
        }
    }

    /**
     * Sets a layout manager only if none is set, and reuses an existing adapter by pointing it at
     * the current recycler. It then builds the loader the first time or rebinds the existing one
     * to the host's content, footer and header views. Loader work happens only when the host
     * implements ExplorerView.
     */
    private void setupRecycler() {
        RecyclerView recycler = getRecycler();
        if (recycler.getLayoutManager() == null) {
            createLayoutManager();
            recycler.setLayoutManager(layoutManager);
        }
        if (adapter == null) {
            adapter = new ProfileAdapter(null, this, isSelf, user, recycler);
            adapter.setListLayout(isListLayout);
        } else {
            adapter.setRecyclerView(recycler);
        }
        getRecycler().setAdapter(adapter);

        FragmentActivity activity = getActivity();
        if (activity instanceof ExplorerView) {
            ExplorerView explorerView = (ExplorerView) activity;
            ListDataController<Explorable> explorableListDataController = loader;
            if (explorableListDataController == null) {
                loadFeed();
            } else {
                explorableListDataController.restore(this, getActivity(),
                        explorerView.getContentView(),
                        explorerView.getFooterView(),
                        explorerView.getHeaderView());
            }
        }
    }

    private void loadFeed() {
        if (savedState == null) {
            loadDefaultFeed();
        } else {
            RecyclerView recycler = getRecycler();
            // Child views left from before recreation are dropped before the restored records are
            // bound.
            recycler.removeViews(0, recycler.getChildCount());
            // Without saved records the default feed is built; the saved-state constructor is used
            // only when there are some.
            if (ListDataController.lacksSavedRecords(savedState)) {
                loadDefaultFeed();
            } else {
                ExplorerView explorer = (ExplorerView) getActivity();
                loader = new ListDataController<Explorable>(savedState, this, new FeedOptions(false), getActivity(), explorer.getContentView(),
                        explorer.getFooterView(),
                        explorer.getHeaderView());
                // Restored records, if there are any, go into the adapter at once instead of
                // waiting for a page reply.
                if (loader.getRecords() != null && loader.getRecords().size() > 0) {
                    setData(loader.getRecords());
                }
            }
            // The bundle is used once, so a later call builds the default feed.
            savedState = null;
        }
    }

    /**
     * Creates the loader over the adapter's current item list, with the no-recent-activity message
     * for an empty feed and both paging keys starting at 0.0. The adapter must already exist, so
     * setupRecycler has to run first.
     */
    private void loadDefaultFeed() {
        ExplorerView explorer = (ExplorerView) getActivity();
        loader = new ListDataController<>(this, adapter.getItems(), getString
                (R.string.noRecentActivity), "0.0", "0.0",
                getActivity(), new FeedOptions(false), false, false,
                explorer.getContentView(), explorer.getFooterView(), explorer.getHeaderView());
    }

    private void onAdapterAttached(ListAdapter adapter) {
    }

    public long getUserId() {
        // -1 stands for no user yet.
        return user == null ? -1 : user.id;
    }

    /**
     * Takes the adapter's current layout choice when there is an adapter, otherwise the saved
     * isListLayout; a list gets one column and the grid three.
     */
    private void createLayoutManager() {
        if (adapter != null) {
            isListLayout = adapter.isListLayout();
        }
        int columnCount = isListLayout ? 1 : 3;
        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public void setData(List<Explorable> explorables) {
        adapter.updateItems(explorables);
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public ListDataController.ListTargets getTargets() {
        return new ListDataController.ListTargets(getRecycler(), adapter);
    }

    private RecyclerView getRecycler() {
        View view = getView();
        // Null when the fragment has no view; the profile list is the listProfile view of
        // profile_layout.
        return view == null ? null : (RecyclerView) view.findViewById(R.id.listProfile);
    }

    /**
     * Decides whose profile this is and starts the first request. A missing GET_PROFILE
     * parcelable, or one whose id equals the signed-in uid, means the own profile. Then at most
     * one path runs. With no request in flight, the own profile without following data fetches
     * profile/me, or a known user not yet loaded is fetched by id. Failing both, the own profile
     * is read from prefs and marked loaded.
     */
    private void readArguments() {
        Bundle args = getArguments();

        if (args != null) {
            isSelf = false;
            user = args.getParcelable("GET_PROFILE");
            if (user == null || user.id == AppPrefs.getUid(getActivity())) {
                isSelf = true;
            }
            if (isSelf) {
                Analytics.trackEvent(AnalyticsCategory.PROFILE, "View my profile", Long.toString(AppPrefs.getUid(getActivity())));
            }
            String tag = getDialogManager().getHandlerId();
            if (isSelf && !AppPrefs.hasFollowing(getActivity()) && tag == null) {
                Uri.Builder builder = ApiUrls.baseUriBuilder()
                        .appendPath("profile").appendPath("me");
                getDialogManager().requestGet("GET_PROFILE", builder.toString());
            } else if (user != null && tag == null && !isLoaded) {
                // A nonzero long under GET_PROFILE takes precedence; 0 falls back to the parcelled
                // user's id.
                fetchUser(args.getLong("GET_PROFILE", 0) == 0 ? user.id :
                        args.getLong("GET_PROFILE", 0));
            } else if (isSelf) {
                isLoaded = true;
                try {
                    user = AppPrefs.getUser(getActivity());
                } catch (JSONException ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    }

    @Override
    public BaseActivity getSettings() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    @Override
    protected ScreenName createTracker() {
        return ScreenName.PROFILE;
    }

    @Override
    public boolean isLoading() {
        // Any handler id held by the dialog manager counts as loading, whatever its tag.
        return getDialogManager().getHandlerId() != null;
    }

    public void sendRequest(String requestUrl, String resultTag) {
        getDialogManager().requestGet(resultTag, requestUrl);
    }

    @Override
    public boolean isLoadingEnabled(String currentTag) {
        // False for the profile, delete, follow, unfollow and user tags; true for any other tag,
        // such as PROFILE_MEDIA.
        return !("GET_PROFILE".equals(currentTag)
                || "DELETE_POST".equals(currentTag)
                || "FOLLOW".equals(currentTag)
                || "UNFOLLOW".equals(currentTag)
                || "RETREIVE_USER".equals(currentTag));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        onAdapterAttached(adapter);
    }

    @Override
    public void loadPage(String backwardTimestamp, boolean descending) {
        Uri.Builder builder = ApiUrls.baseUriBuilder()
                .appendPath("users")
                .appendPath(isSelf ? AppPrefs.getUidString(getActivity()) : Long.toString(user.id))
                .appendPath("activity")
                .appendPath("media");
        FeedFragment.appendTimestampParams(adapter.getItems(), backwardTimestamp, descending, builder);
        sendRequest(builder.toString(), "PROFILE_MEDIA");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        screenWidth = AppUtils.getScreenSize(getActivity()).width;
        savedState = savedInstanceState;
        // Arguments are read before the recycler is set up, because the adapter is built from
        // isSelf and user.
        readArguments();
        if (getRecycler().getAdapter() == null) {
            setupRecycler();
        }
    }

    @Override
    public void loadImage(ImageView mUserImage, String imageUrl, int defDrawable, int itemWidth, boolean crop, int itemHeight) {
        if (mUserImage != null) {
            mUserImage.getLayoutParams().height = itemHeight == 0 ? itemWidth : itemHeight;
            mUserImage.getLayoutParams().width = itemWidth;
            mUserImage.setImageResource(defDrawable);
        }
        if (imageUrl != null && !"".equals(imageUrl) && mUserImage != null) {
            ImageLoader.load(this, imageUrl,
                    mUserImage, defDrawable, crop && (itemWidth != screenWidth));
        }
    }

    @Override
    public void onDetailsRequested(Explorable item) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ExplorerView) {
            ((ExplorerView) activity).showExplorable(item, false);
        }
    }

    @Override
    public void onItemSelected(final Explorable item) {
        // The like toggle itself is left to LikeService. The analytics label is id/like or
        // id/unlike from the item's current isUserLiked, for example 42/like.
        Analytics.trackEvent(AnalyticsCategory.PROFILE, "Like", new StringBuilder(Long.toString(item.getId())).append('/').append(item.isUserLiked() ? "like" : "unlike").toString());
        getActivity().startService(new Intent(getActivity(), LikeService.class).putExtra("EXPLORABLE", item));
    }

    @Override
    public void onItemAction(final String url, final Explorable item) {
        AlertDialogFragment dialog = CommentsFragment.createDeleteDialog(item.getType() == Explorable.ExplorableType.PHOTO, getActivity());
        if (dialog != null) {
            dialog.setListener(new AlertListener() {
                @Override
                public void onPositive(Bundle cookie) {
                    pendingPostId = item.getMediaId();
                    postRequest(url, "DELETE_POST");
                }

                @Override
                public void onNegative(Bundle cookie) {

                }
            });
        }
    }

    @Override
    public void refreshContent() {
        scrollToTop(getRecycler());

    }

    /**
     * Sends the request as an HTTP DELETE under the given tag; here it is used to delete posts.
     */
    public void postRequest(String url, String requestTag) {
        getDialogManager().requestDelete(requestTag, url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1 and 2 are the avatar and cover uploads, 3 the account settings
        if (1 == requestCode || 2 == requestCode) {
            // This only sets the flag; onResume runs the reset after the loader is rebound.
            resetRequired = true;
        } else if (100 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                applyExploreResult(data);
            }
        } else if (3 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // On a good settings result this screen is replaced by ExploreActivity.
                getActivity().finish();
                startActivity(new Intent(getActivity(), ExploreActivity.class));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FragmentActivity activity = getActivity();
                if (intent.getBooleanExtra("UPLOAD_AVATAR", true) && isSelf && activity != null) {
                    //refresh avatar of current user
                    try {
                        user = AppPrefs.getUser(activity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
                resetFeed();
            }
        };
        savedState = savedInstanceState;
        if (savedInstanceState != null) {
            // Keys match onSaveInstanceState; PROFILE_MEDIA holds pendingPostId.
            pendingPostId = savedInstanceState.getLong("PROFILE_MEDIA");
            resetRequired = savedInstanceState.getBoolean("RESET_REQUIRED");
            isLoaded = savedInstanceState.getBoolean("IS_LOADED");
            isSelf = savedInstanceState.getBoolean("IS_SELF");
            user = savedInstanceState.getParcelable("USER");
            isListLayout = savedInstanceState.getBoolean("IS_LIST");
            tipCount = savedInstanceState.getInt("TIPS_COUNT");
            Parcelable[] parcelableArray = savedInstanceState.getParcelableArray("TIPS");
            if (parcelableArray != null) {
                tips = new Tip[parcelableArray.length];
                for (int i = 0; i < parcelableArray.length; i++) {
                    tips[i] = (Tip) parcelableArray[i];
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onPause();
        if (loader != null) {
            loader.detach();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        getRecycler().removeOnScrollListener(scrollListener);
        scrollListener = null;
    }

    @Override
    public void onResume() {
        if (savedState == null && !isLoaded) {
            readArguments();
        }
        if (adapter == null && getRecycler().getAdapter() == null) {
            setupRecycler();
        }
        ExplorerView explorer = (ExplorerView) getActivity();
        if (loader != null) {
            loader.restore(this, getActivity(), explorer.getContentView(), explorer
                    .getFooterView(), explorer.getHeaderView());
            // applyChanges reports whether any record changed, and only then is the adapter
            // refilled.
            if (FeedFragment.applyChanges(loader.getRecords(), (ExplorerView) getActivity(), adapter)) {
                adapter.updateItems(loader.getRecords());
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.updateItems(new ArrayList<Explorable>());
            adapter.notifyDataSetChanged();
            loadFeed();
        }
        super.onResume();
        adapter.setProfileData(user, tips, tipCount);
        adapter.notifyDataSetChanged();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(uploadReceiver, new IntentFilter("com.obretia.ride_allinone.upload-finished"));
        if (resetRequired) {
            resetFeed();
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (adapter != null) {
                    adapter.addScrollOffset(dy);
                }
            }
        };
        getRecycler().addOnScrollListener(scrollListener);
        View rootView = getView();
        if (rootView != null) {
            // After 100 ms, if nothing is in flight, it refreshes the user when records are
            // already shown, or asks the loader for a page when there are none. It relies on the
            // loader having been set earlier in this method.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getDialogManager().getHandlerId() == null) {
                        if (loader.getRecords() != null &&
                                !loader.getRecords().isEmpty()) {
                            fetchTipsIfLoaded();
                        } else {
                            loader.requestPage();
                        }
                    }
                }
            }, 100);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (loader != null) {
            loader.saveState(outState);
        }
        outState.putLong("PROFILE_MEDIA", pendingPostId);
        outState.putBoolean("RESET_REQUIRED", resetRequired);
        outState.putBoolean("IS_SELF", isSelf);
        outState.putBoolean("IS_LOADED", isLoaded);
        outState.putParcelable("USER", user);
        outState.putBoolean("IS_LIST", adapter == null || adapter.isListLayout());
        outState.putInt("TIPS_COUNT", tipCount);
        outState.putParcelableArray("TIPS", tips);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tab view is logged only on a fresh creation, not on recreation.
        if (savedInstanceState == null) {
            Analytics.trackEvent(AnalyticsCategory.TABBAR, "Tab : Profile", "");
        }
    }

    public void showError(String message) {
        if (loader != null) {
            loader.setError(message);
        }
    }

    public void parseMediaPage(String requestTag) {
        List<Explorable> items = new ArrayList<Explorable>();
        try {
            JsonArrayWrapper pagedArray = new JsonArrayWrapper(requestTag);
            for (int i = 0; i < pagedArray.length(); i++) {
                JsonObjectWrapper action = pagedArray.getJSONObject(i);
                String type = action.getText("action_object_content_type");
                // Only photo maps to PHOTO; any other or missing content type is treated as VIDEO.
                Explorable.ExplorableType explorableType = Explorable.ExplorableType.VIDEO;
                if ("photo".equals(type)) {
                    explorableType = Explorable.ExplorableType.PHOTO;
                }
                JsonObjectWrapper object = action.getJSONObject("action_object");
                JSONArray tricks = object.optJSONArray("tricks");
                // Missing tricks give an empty list, not null.
                int trickCount = tricks == null ? 0 : tricks.length();
                List<Long> trickList = new ArrayList<Long>(trickCount);
                for (int j = 0; j < trickCount; j++) {
                    trickList.add(tricks.getLong(j));
                }
                // Posts on the own profile carry the user read from prefs; others carry this
                // fragment's user.
                items.add(explorableType.create(0,
                        object.getLong("id"), isSelf ? AppPrefs.getUser(getActivity()) : user,
                        object.optNullableString("image"),
                        object.getText("comment"),
                        object.optDouble("aspect_ratio_float", 1),
                        action.getText("timestamp"),
                        Location.fromJson(object.optJSONObject("location")),
                        object.getText("discipline"),
                        null,
                        object.getLong("likes_count"),
                        object.getLong("comments_count"),
                        object.optBoolean("user_liked"),
                        trickList,
                        false, false, false,
                        object.optBoolean("in_explore"),
                        0,
                        object.getText("timestamp"),
                        object.optNullableString("video"),
                        object.optNullableString("poster"),
                        object.optNullableString("share_url"),
                        object.optNullableString("edit_deadline"),
                        null, object.optLong("view_count", -1), false, false
                ));
            }
            ListDataController.PageResult<Explorable> page = new ListDataController.PageResult<Explorable>();
            page.items = items;
            // A page with fewer than 40 items is taken as the last one: 12 items ends paging,
            // while exactly 40 asks for more.
            page.endReached = items.size() < 40;
            page.topReached = false;
            String forwardKey = null;
            int pageSize = items.size();
            // Forward key: the title of the newest item already shown, or of this page's last item
            // when the list is empty. Backward key: the title of this page's last item. An empty
            // page sets both to 0.0, so the forward key worked out here is used only when the page
            // has items.
            if (adapter.getItems().size() != 0) {
                forwardKey = adapter.getItems().get(0).getTitle();
            } else {
                if (pageSize != 0) {
                    forwardKey = items.get(pageSize - 1).getTitle();
                } else {
                    forwardKey = "0.0";
                }
            }
            if (pageSize != 0) {
                page.forwardKey = forwardKey;
                page.backwardKey = items.get(pageSize - 1).getTitle();
            } else {
                page.forwardKey = "0.0";
                page.backwardKey = "0.0";
            }
            loader.applyPage(page);
        } catch (JSONException e) {
            if (loader != null) {
                loader.setError(getString(R.string.networkError));
            }
        }
    }

    private static void scrollListToTop(ListView listView) {
        listView.smoothScrollToPosition(0);
    }

    private static void selectFirstItem(ListView listView) {
        listView.setSelection(0);
    }

    private static void smoothScrollToTop(RecyclerView listView) {
        listView.smoothScrollToPosition(0);
    }

    private static void jumpToTop(RecyclerView listView) {
        listView.scrollToPosition(0);
    }

    /**
     * Both calls target the top, one by item position and one by pixel offset.
     */
    private static void scrollUltimateToTop(UltimateRecyclerView recyclerView) {
        recyclerView.scrollVerticallyToPosition(0);
        recyclerView.scrollVerticallyTo(0);
    }

    /**
     * Does nothing without data, an EXPLORABLE extra or a loader. Only the first record with the
     * same media id is updated, unlike onDataChanged, which updates every match. The adapter is
     * refreshed only if a record matched.
     */
    private void applyExploreResult(Intent data) {
        if (data != null) {
            Explorable e = data.getParcelableExtra("EXPLORABLE");
            if (e != null && loader != null) {
                Explorable ee = null;
                // Copies the changed fields (copyFrom) onto the matching record, keeping that
                // object's other fields.
                for (Explorable explorable : loader.getRecords()) {
                    if (explorable.getMediaId() == e.getMediaId()) {
                        explorable.copyFrom(e);
                        ee = explorable;
                        break;
                    }
                }
                if (ee != null) {
                    adapter.updateItems(loader.getRecords());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
