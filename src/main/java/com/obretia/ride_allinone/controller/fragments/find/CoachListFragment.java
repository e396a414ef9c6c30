/*
 * Shows a paged, pull-to-refresh list of coaches near the device's location, filtered by the
 * place, sport and query held in the arguments bundle. Every load goes through fetchCoaches, which
 * needs a location, cancels what the dialog manager is running and calls requestPage with either
 * the search URI or the next-page URL the server returned. createTask builds the MapRequest from
 * the coordinates and filters, and its callback stores the next URL, switches load-more on or off
 * and feeds the adapter. The swiping flag marks a new search so the first response calls showList,
 * and pendingRefresh marks that the filter screen was opened so onResume rebinds the filter header
 * and searches again. Tapping an item opens a coach detail or a user profile.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ActionBarOption;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.presenter.response.CoachItem;
import com.obretia.ride_allinone.presenter.response.CoachesResponse;

import addmedia.BaseFragment;
import addmedia.Refreshable;
import addmedia.StateRestorer;

import app.databinding.CoachListBinding;
import app.request.Callback;
import app.request.MapRequest;
import app.request.Request;

import requests.ApiUrls;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import rx.Observer;
import rx.Subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoachListFragment extends BaseFragment implements View.OnFocusChangeListener, StateRestorer,Refreshable {
    private CoachListBinding coach_list_binding;
    private CoachListAdapter adapter;
    /**
     * Subscription to the adapter's item clicks, made in onActivityCreated and released in
     * onDetach.
     */
    private Subscription subscribe;
    /**
     * Page to load next: reset to the search path for a new search, then replaced by each
     * response's next link, which is null on the last page and turns load-more off.
     */
    private String url = "coaches/search";
    /**
     * Set in onPause and onDestroyView and cleared in onResume; while set, focus changes do not
     * open the filter screen.
     */
    private boolean paused;
    /**
     * Set when openFilter leaves for the filter screen so onResume reruns the search; saved under
     * the GET_COACHES key.
     */
    private boolean pendingRefresh;
    /**
     * Current filters (place, sport, query); restoreState replaces it and createTask turns it into
     * request parameters.
     */
    private Bundle arguments = new Bundle();
    /**
     * True while a new search is in flight; the next successful response calls showList and clears
     * it.
     */
    private boolean swiping;

    @Override
    protected ScreenName createTracker() {
        return ScreenName.FIND_RIDERS_LIST;
    }

    private void hideLoadMore() {
        try {
            getCoachList().disableLoadmore();
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the dialog manager's handler id is the one fetchCoaches passes to requestPage, so
     * onActivityCreated does not start a second first load.
     */
    private boolean isCoachesRequest() {
        return "GET_COACHES".equals(getDialogManager().getHandlerId());
    }

    /**
     * Starts again from the first page by resetting url and setting swiping; the fetch only runs
     * while resumed, otherwise only the reset takes effect.
     */
    private void requestNewSearch(String s, final boolean background) {
        url = "coaches/search";
        swiping = true;
        if (isResumed()) {
            fetchCoaches("", background);
        }
    }

    private void showLoadMore() {
        try {
            getCoachList().reenableLoadmore();
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner 500 ms later, posted on the layout itself so the call runs on its UI
     * thread.
     */
    private void stopRefreshing() {
        try {
            final SwipeRefreshLayout swipeRefreshLayout = getSwipeRefresh();
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRefreshLayout(swipeRefreshLayout);
                }
            }, 500);
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    private UltimateRecyclerView getCoachList() throws RidersException {
        return (UltimateRecyclerView) getRootView2().findViewById(R.id.coachListView);
    }

    /**
     * true brings the list to the front and hides the no-results container; false brings that
     * container forward and shows it. The success callback passes whether the adapter has items,
     * so an empty result shows the container.
     */
    private void setNoResultsVisible(final boolean show) {
        try {
            final View listView = getCoachList();
            View noResultsHeader = getRootView2().findViewById(R.id.findRidersSearchNoResultsContainer);
            if (show == true) {
                listView.bringToFront();
                noResultsHeader.setVisibility(View.GONE);
            } else {
                noResultsHeader.bringToFront();
                noResultsHeader.setVisibility(View.VISIBLE);
            }
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    /**
     * The counts are ignored; whatever next URL the last response stored is fetched.
     */
    private void onLoadMore(int itemsCount, int maxLastVisiblePosition) {
        fetchCoaches(url, false);
    }

    private void onRefresh() {
        reloadCoaches();
    }

    private static void stopRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Without a location it asks for one and stops the spinner; onLocationChanged then fetches
     * again. A null url (no next page) does nothing. An empty url or the bare search path becomes
     * the full search URI from ApiUrls, and any other value, such as a next link, is used as
     * given.
     */
    private void fetchCoaches(final String url, final boolean background) {
        if (!hasLocation()) {
            requestLocation();
            stopRefreshing();
            return;
        }
        if (url != null) {
            getDialogManager().cancel();
            requestPage("GET_COACHES", "".equals(url) || "coaches/search".equals(url) ? ApiUrls.baseUriBuilder().appendPath("coach").appendPath("search").toString() : url, true, background);
        }
    }

    /**
     * The toast is shown only while attached to an activity; the spinner is stopped and load-more
     * disabled either way, so scrolling does not keep retrying a failed page.
     */
    private void onNetworkError(Throwable error) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, R.string.networkError, Toast.LENGTH_SHORT).show();
        }
        error.printStackTrace();
        stopRefreshing();
        hideLoadMore();
    }

    /**
     * False while no adapter exists, so only a created adapter with no items counts as empty.
     */
    private boolean isListEmpty() {
        return adapter != null && adapter.getItemCount() == 0;
    }

    /**
     * Load-more is disabled and re-enabled so the footer is back for the new search, which then
     * starts from the first page.
     */
    private void reloadCoaches() {
        try {
            getCoachList().disableLoadmore();
            swiping = true;
            getCoachList().reenableLoadmore();
            requestNewSearch("", false);
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds the filter header to the returned filters before searching and clears pendingRefresh
     * so later resumes do not search again.
     */
    private void refreshFromSearch() {
        coach_list_binding.getListener().bind(arguments, coach_list_binding);
        pendingRefresh = false;
        requestNewSearch("", false);
    }

    /**
     * Takes the filter screen's result bundle as the new filters and reports each value to
     * analytics; the search itself runs from onResume because openFilter set pendingRefresh.
     */
    @Override
    public void restoreState(Bundle bundle) {
        arguments = bundle;
        Analytics.trackEvent(AnalyticsCategory.SEARCH, "Search", "");
        Analytics.trackEvent(AnalyticsCategory.SEARCH, "Search : Query", FindRiderViewModel.getQueryArg(arguments));
        Analytics.trackEvent(AnalyticsCategory.SEARCH, "Search : Location", FindRiderViewModel.resolvePlaceNameOrCurrent(arguments, "current"));
        Analytics.trackEvent(AnalyticsCategory.SEARCH, "Search : Sport", FindRiderViewModel.resolveSportLabel(arguments));
    }

    /**
     * Coordinates are sent as strings; putQueryParams adds place, geo, query and sport parameters
     * from arguments.
     */
    @Override
    public Request createTask(String url, String requestType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("latitude", "" + getLatitude());
        params.put("longitude", "" + getLongitude());

        FindRiderViewModel.putQueryParams(arguments, params);

        return new MapRequest<CoachesResponse>(
                new Callback<CoachesResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        onNetworkError(error);
                    }

                    @Override
                    public void onSuccess(CoachesResponse coachesResponse) {
                        if (swiping) {
                            showList();
                            swiping = false;
                        }
                        stopRefreshing();
                        // A null next link means the last page has been reached.
                        CoachListFragment.this.url = coachesResponse.getNext();
                        if (CoachListFragment.this.url == null) {
                            hideLoadMore();
                        } else {
                            showLoadMore();
                        }
                        // setItems adds the page to the items; only a new search (swiping)
                        // cleared them above.
                        adapter.setItems(coachesResponse.getResults());
                        adapter.notifyDataSetChanged();
                        setNoResultsVisible(adapter.getItems().size() != 0);
                    }
                },
                requestType,
                url, params);
    }

    /**
     * Shows the spinner, rebinds the filter header, then reloads from the first page;
     * invalidateAll makes the layout re-read its bound values.
     */
    @Override
    public void refreshContent() {
        try {
            getSwipeRefresh().setRefreshing(true);
        } catch (RidersException e) {
            e.printStackTrace();
        }

        coach_list_binding.getListener().bind(arguments,coach_list_binding);
        showList();
        reloadCoaches();
        coach_list_binding.invalidateAll();
    }

    protected int getEmptyImage() {
        return R.drawable.f_ind_riders_promo;
    }
    protected SwipeRefreshLayout getSwipeRefresh() throws RidersException {
        return (SwipeRefreshLayout) getRootView2().findViewById(R.id.coachListSwipeRefresh);
    }

    /**
     * A new adapter is built when the list has none or the field is null, keeping the items of any
     * old adapter; when both exist the adapter is only reattached and the click subscription and
     * first load are skipped.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity host = getActivity();
        try {
            final UltimateRecyclerView listView = getCoachList();
            if (listView.getAdapter() == null || adapter == null) {
                List<CoachItem> items = adapter != null ? adapter.getItems() : new ArrayList<CoachItem>();
                adapter = new CoachListAdapter(items, this);
                listView.setLayoutManager(new ScrollSmoothLineaerLayoutManager(
                        host, LinearLayoutManager.VERTICAL, false, 300));
                listView.setAdapter(adapter);
                // Caches as many item views as there are items now, which is zero for a fresh
                // adapter.
                listView.setItemViewCacheSize(adapter.getItemCount());
            } else {
                listView.setAdapter(adapter);
                return;
            }
            subscribe = adapter.getClicks().subscribe(new Observer<CoachItem>() {
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(final CoachItem coachItem) {
                    // Items that carry a coach open the coach detail; all others open the user's
                    // profile by id.
                    if (coachItem.getCoach() != null) {
                        Navigator.openCoachDetail(host, coachItem, CoachListFragment.this);
                    } else {
                        Navigator.openProfileById(host, coachItem.getUser().getUserId(), CoachListFragment.this);
                    }
                }

                @Override
                public void onCompleted() {
                }
            });

            // The first load starts only when the list is empty, no coaches request is running and
            // the host is ExploreActivity.
            if (isListEmpty() && !isCoachesRequest() && host instanceof ExploreActivity) {
                try {
                    fetchCoaches("", false);
                    getSwipeRefresh().setRefreshing(true);
                } catch (RidersException e) {
                    e.printStackTrace();
                }
            }
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved state doubles as the filter bundle, since onSaveInstanceState writes the arguments
     * into it beside the two flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pendingRefresh = savedInstanceState.getBoolean("GET_COACHES");
            arguments = savedInstanceState;
            swiping = savedInstanceState.getBoolean("IS_SWIPING");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        coach_list_binding = DataBindingUtil.inflate(inflater, R.layout.coach_list, container, false);
        View view = coach_list_binding.getRoot();
        coach_list_binding.setListener(new FilterBinder(arguments, this));
        UltimateRecyclerView listView = (UltimateRecyclerView) view.findViewById(R.id.coachListView);
        // The empty view is shown only along with the load-more view, and the list starts with
        // online items.
        listView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_SHOW_LOADMORE_ONLY, UltimateRecyclerView.STARTWITH_ONLINE_ITEMS);
        listView.setLoadMoreView(R.layout.load_more);
        listView.setHasFixedSize(false);
        listView.setOnLoadMoreListener((itemsCount, maxLastVisiblePosition) -> onLoadMore(itemsCount, maxLastVisiblePosition));

        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.coachListSwipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CoachListFragment.this.onRefresh();
            }
        });

        return view;
    }

    /**
     * Marks paused so focus events during teardown cannot open the filter screen, and stops the
     * spinner.
     */
    @Override
    public void onDestroyView()
    {
        paused = true;
        try {
            getSwipeRefresh().setRefreshing(false);
            getSwipeRefresh().clearAnimation();
        } catch (RidersException e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (subscribe != null) {
            subscribe.unsubscribe();
            subscribe = null;
        }
    }

    @Override
    public void onFocusChange(View view, boolean gotFocus) {
        if (gotFocus && !paused) {
            openFilter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * A pending refresh shows the list with the spinner and searches with the returned filters;
     * the action bar search text is then set to the current query in every case.
     */
    @Override
    public void onResume() {
        paused = false;
        super.onResume();
        if (pendingRefresh) {
            showList();
            try {
                getSwipeRefresh().setRefreshing(true);
            } catch (RidersException e) {
                e.printStackTrace();
            }
            refreshFromSearch();
        }

        try {
            ActionBarOption.setSearchQuery(getSettings(), FindRiderViewModel.getQueryArg(arguments), false);
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The GET_COACHES key holds the pendingRefresh flag.
        outState.putBoolean("GET_COACHES", pendingRefresh);
        outState.putAll(arguments);
        outState.putBoolean("IS_SWIPING", swiping);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tab event is tracked on first creation only, not after a restore.
        if (savedInstanceState == null) {
            Analytics.trackEvent(AnalyticsCategory.TABBAR, "Tab : Coach", "");
        }
    }

    /**
     * Sends a copy of the filters to the sports search and empties arguments; the result comes
     * back through restoreState, and pendingRefresh makes onResume search with it, or with the
     * empty bundle if nothing was returned.
     */
    public void openFilter() {
        Bundle args = new Bundle(arguments);
        Navigator.openSearchSports(getActivity(), this, args);
        pendingRefresh = true;
        arguments = new Bundle();
    }


    /**
     * A new location restarts the search from the first page.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        fetchCoaches("", false);
    }

    protected void showList() {
        setNoResultsVisible(true);
        if (adapter != null) {
            adapter.refreshItems();
        }
    }
}
