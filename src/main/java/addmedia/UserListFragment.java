/*
 * Shows a paged, swipe-refreshable list of users picked by a ListMode: followers or followings of
 * a profile, likes on user content, or upvotes on a trick comment. loadUsers builds the first-page
 * URL from the fragment arguments and requestPage runs it through the base presenter. The
 * PathRequest callback drops the signed-in user, stores the next-page URL and hands the rows to
 * UserListAdapter. Load-more requests that stored URL until a response returns none. Follow state
 * is read from AppPrefs on each bind, and row taps reach profile navigation through an Rx subject.
 */
package addmedia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.service.FollowService;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.User;
import com.obretia.ride_allinone.view.ProximaNovaSpan;

import app.profile.ProfileFragment;

import requests.ApiUrls;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import app.fonts.FontManager;

import app.recycler2.BaseHolder;

import ui.recycler.RecyclerListAdapter;

import app.request.Callback;
import app.request.PathRequest;
import app.request.Request;

import com.obretia.ride_allinone.presenter.response.UserPage;

import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.prefs.PictureUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UserListFragment extends BaseFragment {

    /**
     * onCreate picks the mode by ordinal through values(), so reordering these constants changes
     * which list an existing MODE argument opens.
     */
    public enum ListMode {
        FOLLOWERS(R.string.followers, ScreenName.FOLLOWERS, AnalyticsCategory.FOLLOWERS),
        FOLLOWING(R.string.following, ScreenName.FOLLOWING, AnalyticsCategory.FOLLOWING),
        LIKES(R.string.likes, ScreenName.LIKES, AnalyticsCategory.LIKES),
        UPVOTES(R.string.upvotes, ScreenName.UPVOTES, AnalyticsCategory.UPVOTES),
        TRICK(R.string.findRiders, ScreenName.TRICK_RIDERS, AnalyticsCategory.TRICKS);

        public final int titleRes;
        public final ScreenName screenName;
        public final AnalyticsCategory analyticsCategory;

        ListMode(int titleRes, ScreenName screenName, AnalyticsCategory analyticsCategory) {
            this.titleRes = titleRes;
            this.screenName = screenName;
            this.analyticsCategory = analyticsCategory;
        }

        /**
         * id is the profile, content or trick id; key is the content segment used only by LIKES;
         * likeId is the comment id used only by UPVOTES. For example, FOLLOWERS with id 42 appends
         * users/42/followers, and UPVOTES with id 7 and likeId 3 appends
         * tricks/7/comments/3/likes.
         */
        String buildUrl(long id, String key, long likeId) {
            Uri.Builder builder = ApiUrls.baseUriBuilder();
            switch (this) {
                case FOLLOWING:
                    builder.appendPath("users").appendPath(Long.toString(id)).appendPath("following");
                    break;
                case FOLLOWERS:
                    builder.appendPath("users").appendPath(Long.toString(id)).appendPath("followers");
                    break;
                case LIKES:
                    builder.appendPath("user_content").appendPath(key).appendPath(Long.toString(id))
                            .appendPath("likes");
                    break;
                case UPVOTES:
                    builder.appendPath("tricks").appendPath(Long.toString(id)).appendPath("comments")
                            .appendPath(Long.toString(likeId)).appendPath("likes");
                    break;
            }
            return builder.toString();

        }
    }

    /**
     * Looks up the name, follow-icon and picture views once per inflated row.
     */
    public static class UserViewHolder extends BaseHolder {

        TextView nameView;
        ImageView followedIcon;
        public ImageView pictureView;

        UserViewHolder(View v) {
            super(v);
            this.nameView = (TextView) v.findViewById(R.id.userNameTv);
            this.followedIcon = (ImageView) v.findViewById(R.id.userFollowedIv);
            pictureView = (ImageView) v.findViewById(R.id.userProfilePicture);
        }

    }

    public static class UserListAdapter extends RecyclerListAdapter<User, UserListFragment.UserViewHolder> {

        final UserListFragment fragment;
        final Activity activity;
        /**
         * Row taps are published here; the fragment subscribes in onActivityCreated and
         * unsubscribes in onDetach.
         */
        private final rx.subjects.PublishSubject<User> selectionSubject = rx.subjects.PublishSubject.create();
        private final ListMode mode;
        /**
         * Id from the USER_LIST_ACTION argument; a row with this user id opens nothing, whether
         * the row or the self icon is tapped.
         */
        final long listActionId;

        UserListAdapter(List<User> items, UserListFragment fragment, ListMode mode, long listActionId) {
            super(items);
            this.fragment = fragment;
            // The activity is read once here, so the adapter must be built while the fragment is
            // attached, as onActivityCreated does.
            this.activity = fragment.getActivity();
            this.mode = mode;
            this.listActionId = listActionId;
        }

        /**
         * Applies the change locally first. The stored following count moves by one, the user's
         * stored following entry is updated, and every row rebinds so that isFollowing sees the
         * new state. The event is then tracked under the mode's category, and FollowService is
         * started with the flag, id and name.
         */
        void setFollowing(User user, boolean on) {
            AppPrefs.addFollowingCount(activity, on ? 1 : -1);
            AppPrefs.updateFollowing(activity, user.id, on);
            fragment.adapter.notifyDataSetChanged();
            Analytics.trackEvent(mode.analyticsCategory, on ? "Follow" : "Unfollow",
                    Long.toString(user.id));
            activity.startService(new Intent(activity, FollowService.class)
                    .putExtra("FOLLOW", on)
                    .putExtra("USER_ID", user.id)
                    .putExtra("USER_NAME", user.getName()));
        }

        rx.Observable<User> getSelectionObservable() {
            return selectionSubject.asObservable();
        }

        @Override
        public UserViewHolder getViewHolder(View itemLayout) {
            return new UserViewHolder(itemLayout);
        }

        @Override
        protected UserViewHolder createItemViewHolder(View itemLayout) {
            return new UserViewHolder(itemLayout);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.user_list_item_dark;
        }

        @Override
        protected void bindItemViewHolder(UserViewHolder holder, final User user, int position) {
            String userName = user.getName();
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    selectionSubject.onNext(user);
                }
            });
            long followers = user.getFollowersCount();
            // The count line is left out when the user id equals ProfileFragment.PAGE_LIMIT or the
            // follower count is 0, and the line break goes with it.
            boolean notRefreshed = user.id == ProfileFragment.PAGE_LIMIT || followers == 0;
            // The count cast to int selects the plural form, while the long itself fills the
            // format argument.
            String followersText = notRefreshed ? "" : activity.getResources().getQuantityString(R.plurals.followersPlurals, (int) followers, followers);
            String lineBreak = notRefreshed ? "" : "\n";
            SpannableString styledText = new SpannableString(new StringBuilder(userName).append(lineBreak).append(followersText));
            styledText.setSpan(
                    new ForegroundColorSpan(AppUtils.getColorCompat(activity, R.color.usersListWhiteTextColor)),
                    0,
                    userName.length(),
                    0);
            styledText.setSpan(
                    new ProximaNovaSpan(FontManager.getRegularFont()),
                    0,
                    userName.length(),
                    0);
            // Example: a 3-character name and a 12-character count line give name spans over 0 to
            // 3 and count spans over 4 to 16; with no count line, both offsets equal the name
            // length.
            int followersStart = userName.length() + lineBreak.length();
            int followersEnd = followersStart + followersText.length();
            styledText.setSpan(
                    new ForegroundColorSpan(AppUtils.getColorCompat(activity, R.color.usersListGreyTextColor)),
                    followersStart,
                    followersEnd,
                    0);

            styledText.setSpan(
                    new ProximaNovaSpan(FontManager.getRegularFont()),
                    followersStart,
                    followersEnd,
                    0);
            holder.nameView.setText(styledText);
            PictureUtils.loadPicture(user.pictureUrl, fragment, holder.pictureView);

            // The icon is chosen in priority order: an arrow on your own row, otherwise followed,
            // otherwise not followed.
            boolean isMe = AppPrefs.getUid(activity) == user.id;
            int followedIcon;
            // This parses the stored id list again for every bound row.
            boolean isFollowed = fragment.isFollowing(user);
            if (isMe) {
                followedIcon = R.drawable.profile_list_self_arrow;
            } else if (isFollowed) {
                followedIcon = R.drawable.following_on_icon;
            } else {
                followedIcon = R.drawable.following_off_icon;
            }
            holder.followedIcon.setImageResource(followedIcon);
            // a new listener per bind, since its action depends on the button state
            holder.followedIcon.setOnClickListener(new FollowClickListener(this, isMe, user, !isFollowed));
        }

    }

    /**
     * Parses the stored following ids as a JSON array and scans them in order; a parse failure
     * counts as following nobody, so the method returns false.
     */
    private boolean isFollowing(User user) {
        long[] following = null;
        try {
            JsonArrayWrapper followingIds = new JsonArrayWrapper(AppPrefs.getFollowingIds(getActivity()));
            following = new long[followingIds.length()];
            for (int i = 0; i < followingIds.length(); ++i) {
                following[i] = followingIds.getLong(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            following = null;
        }
        if (following != null) {
            for (long follow : following) {
                if (user.id == follow) return true;
            }
        }
        return false;
    }

    private UserListAdapter adapter;

    /**
     * Next-page URL from the last response: empty means the first page, and null means no more
     * pages, which makes loadUsers return without a request.
     */
    private String nextPage = "";

    private ListMode mode;

    /**
     * Set from the fragment arguments in onCreate, except currentUserId, which is read in
     * onActivityCreated.
     */
    private long listActionId;
    private long currentUserId;
    private long profileUserId;
    private String usersKey;
    private rx.Subscription subscription;
    private long extraId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is used without a null check, so arguments must be set; a missing MODE
        // gives ordinal 0, FOLLOWERS, and an index out of range throws.
        mode = ListMode.values()[args.getInt("MODE", 0)];
        listActionId = args.getLong("USER_LIST_ACTION");
        profileUserId = args.getLong("id");
        usersKey = args.getString("GET_USERS");
        extraId = args.getLong("EXTRA_ID");
        // createTracker is not overridden, so BaseFragment.onStart tracks nothing for this class
        // and the screen is tracked here instead.
        Analytics.trackScreen(mode.screenName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_list, container, false);
        setupViews(rootView);
        return rootView;
    }

    /**
     * The counts are ignored; the stored nextPage is loaded with clear set to true.
     */
    private void onLoadMore(int itemsCount, int maxLastPosition) {
        loadUsers(nextPage, true);
    }

    /**
     * Load-more is switched off while the adapter is cleared and then back on, and the first page
     * reloads without a progress indicator.
     */
    private void onRefresh(UltimateRecyclerView recyclerView) {
        recyclerView.disableLoadmore();
        resetAdapter();
        recyclerView.reenableLoadmore();
        refresh(false);
    }

    /**
     * The first page loads only while the fragment is resumed; otherwise the list just stays
     * cleared with nextPage reset.
     */
    private void refresh(boolean showProgress) {
        this.nextPage = "";
        resetAdapter();
        if (isResumed()) {
            loadUsers("", showProgress);
        }
    }

    /**
     * True when the presenter's current handler id is GET_USERS; onActivityCreated uses it to
     * avoid starting a second first-page load.
     */
    public boolean hasUsersAction() {
        return "GET_USERS".equals(getDialogManager().getHandlerId());
    }

    protected void loadUsers(String url, boolean clear) {
        if (url == null)
            return;
        // Whatever task the presenter holds is cancelled before the new one is attached.
        getDialogManager().cancel();
        // Both "" and the literal ID mean the first page, built from the mode; any other value is
        // a next-page URL from the server, used as is.
        String url2 = "ID".equals(url) || "".equals(url) ? mode.buildUrl(profileUserId, usersKey, extraId) : url;
        // The clear parameter here becomes requestPage's cancelPrevious, and requestPage's own
        // clear is always true.
        requestPage("GET_USERS", url2, true, clear);
    }

    protected void onPageLoaded(String next, List<User> items) {
        this.nextPage = next;
        // A null next disables load-more so no further pages are asked for; any non-null value
        // turns it back on.
        if (next == null) {
            disableLoadMore();
        } else {
            enableLoadMore();
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    protected void onLoadError(Throwable cause) {
        Log.d("RIDE_LOAD", "======== FAIL ========");
        Activity activity = getActivity();
        if (activity != null)
            Toast.makeText(activity, R.string.networkError, Toast.LENGTH_SHORT).show();
        cause.printStackTrace();
        // After an error the spinner stops and load-more is disabled, so more pages load only
        // after a new refresh.
        stopRefreshDelayed();
        disableLoadMore();
    }

    /**
     * Stops the spinner 500 ms later via the layout's message queue; with no root view, nothing is
     * scheduled.
     */
    protected void stopRefreshDelayed() {
        try {
            final SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRefreshing(refreshLayout);
                }
            }, 500);
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Request createTask(String handlerId, final String url) {
        // The callback is bound to the url resolved by loadUsers and to the handler id that
        // requestPage passed in.
        return new PathRequest<UserPage>(new Callback<UserPage>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(UserPage response) {
                Log.d("RIDE_LOAD", "Result: next = " + response.getNextPage() + " size = " + response.getUsers().size());
                List<User> items = new ArrayList<>();
                // The signed-in user is filtered out of each page before it reaches the adapter.
                for (User user : response.getUsers()) {
                    addIfNotCurrentUser(items, user);
                }
                stopRefreshDelayed();
                onPageLoaded(response.getNextPage(), items);
            }

            @Override
            public void onError(Throwable cause) {
                onLoadError(cause);
            }

        }, url, handlerId);
    }

    protected void addIfNotCurrentUser(List<User> items, User user) {
        // currentUserId is 0 until onActivityCreated sets it.
        if (currentUserId != user.id) {
            items.add(user);
        }
    }

    @Override
    public void onDataChanged(Bundle data) {
        // Any data change rebinds every row, which re-reads follow state from AppPrefs.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        currentUserId = AppPrefs.getUid(activity);

        try {
            UltimateRecyclerView rv = getRecyclerView();
            // A new adapter is built when the recycler has none (as after view recreation) or the
            // fragment has none yet; an existing adapter's items carry over, so rows survive a new
            // view.
            if (rv.getAdapter() == null || adapter == null) {

                List<User> items = null;
                if (adapter == null) {
                    items = new ArrayList<>();
                } else {
                    items = adapter.getItems();
                }
                adapter = new UserListAdapter(items, this, mode, listActionId);
                rv.setLayoutManager(new ScrollSmoothLineaerLayoutManager(activity, LinearLayoutManager.VERTICAL, false, 300));
                rv.setAdapter(adapter);
                // The cache is sized from the item count at this moment, which is 0 for a fresh
                // adapter.
                rv.setItemViewCacheSize(adapter.getItemCount());
                subscription = adapter.getSelectionObservable().subscribe(new rx.Observer<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(User user) {
                        // Rows whose id equals listActionId neither track nor open a profile.
                        if (listActionId != user.id) {
                            Analytics.trackEvent(mode.analyticsCategory, "Show profile", Long.toString(user.id));
                            if (mode == ListMode.TRICK) {
                                Analytics.trackEvent(mode.analyticsCategory, "User list : Select", Long.toString(user.id));
                            }
                            Navigator.openProfile(getActivity(), user, UserListFragment.this);
                        }
                    }
                });
            } else {
                // Both already have the adapter: it is rebound and the initial load is skipped.
                rv.setAdapter(adapter);
                return;
            }

            // The first page loads automatically only when the list is empty, no GET_USERS task is
            // attached, and the host is ExploreActivity.
            if (isListEmpty() && !hasUsersAction()) {
                if (activity instanceof ExploreActivity) {
                    try {
                        loadUsers("", true);
                        getSwipeRefreshLayout().setRefreshing(true);
                    } catch (RidersException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    /**
     * False when no adapter exists yet, so a missing adapter is not treated as an empty list.
     */
    protected boolean isListEmpty() {
        return adapter != null && adapter.getItemCount() == 0;
    }

    protected SwipeRefreshLayout getSwipeRefreshLayout() throws RidersException {
        return (SwipeRefreshLayout) getRootView2().findViewById(R.id.userListSwipeRefresh);
    }

    private UltimateRecyclerView getRecyclerView() throws RidersException {
        return (UltimateRecyclerView) getRootView2().findViewById(R.id.userListView);
    }

    private static void stopRefreshing(SwipeRefreshLayout srl) {
        srl.setRefreshing(false);
    }

    /**
     * With no adapter there is nothing to clear.
     */
    protected void resetAdapter() {
        if (adapter != null) {
            adapter.refreshItems();
        }
    }

    private void disableLoadMore() {
        try {
            getRecyclerView().disableLoadmore();
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    private void enableLoadMore() {
        try {
            getRecyclerView().reenableLoadmore();
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated, which runs after onCreate has already built the mode and
        // presenter.
        outState.putString("NEXT_PAGE", nextPage);

    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        if (savedInstanceState != null) {
            this.nextPage = savedInstanceState.getString("NEXT_PAGE", "");
        }
    }

    @Override
    public boolean isLoadingEnabled(String handlerId) {
        // Only the GET_USERS handler shows loading progress.
        return "GET_USERS".equals(handlerId);
    }


    protected void setupViews(View rootView) {
        final UltimateRecyclerView rv = (UltimateRecyclerView) rootView.findViewById(R.id.userListView);

        rv.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_SHOW_LOADMORE_ONLY, UltimateRecyclerView.STARTWITH_ONLINE_ITEMS);
        rv.setLoadMoreView(R.layout.load_more);

        rv.setHasFixedSize(false);
        // Load-more and swipe refresh are wired before any adapter exists; the adapter is attached
        // later in onActivityCreated.
        rv.setOnLoadMoreListener((itemsCount, maxLastPosition) -> onLoadMore(itemsCount, maxLastPosition));

        SwipeRefreshLayout sr = (SwipeRefreshLayout) rootView.findViewById(R.id.userListSwipeRefresh);
        sr.setOnRefreshListener(() -> onRefresh(rv));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ends the row-tap subscription so a detached fragment stops opening profiles; nulling it
        // makes a second detach do nothing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
