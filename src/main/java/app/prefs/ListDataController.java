/*
 * Keeps a paged list of Parcelable records shown in either an AbsListView or a RecyclerView, and
 * decides when to ask a DataSource for the next page (forwardKey) or the previous page
 * (backwardKey). Scroll callbacks record the visible positions and load the next page when the
 * whole list fits on screen and is idle. Touch moves detect a pull down at the top, which plays a
 * scale animation on a progress line before loading the top, and a push up at the bottom, which
 * loads the bottom at once. Pages come back through onPageLoaded or applyPage, where a
 * ResultMerger folds them into records and the page keys are stored. saveState and the Bundle
 * constructor move the state through the LDM_ keys, and detach followed by restore swaps the
 * source and views.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.VideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is the scroll listener for either kind of list and also its touch listener;
 * attachScrollListeners registers it on whichever target view exists.
 */
public class ListDataController<T extends Parcelable> extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener, View.OnTouchListener {

    /**
     * saveState writes under these keys and the Bundle constructor reads under them, so a value
     * survives only if both sides use the same key.
     */
    public static final String LDM_RECORDS = "LDM_RECORDS";
    public static final String LDM_NO_DATA_STRING = "LDM_NO_DATA_STRING";
    public static final String LDM_FIRST_VISIBLE_ITEM = "LDM_FIRST_VISIBLE_ITEM";
    public static final String LDM_IS_REQUESTING_TOP = "LDM_IS_REQUESTING_TOP";
    public static final String LDM_ADDITIONA_VIEWS_SOURCE = "LDM_ADDITIONA_VIEWS_SOURCE";
    public static final String LDM_IS_TOP_END_REACHABLE = "LDM_IS_TOP_END_REACHABLE";
    public static final String LDM_IS_TOP_REACHED = "LDM_IS_TOP_REACHED";
    public static final String LDM_IS_END_REACHED = "LDM_IS_END_REACHED";
    public static final String LDM_LAST_VISIBLE_ITEM = "LDM_LAST_VISIBLE_ITEM";
    public static final String LDM_TOTAL_ITEM_COUNT = "LDM_TOTAL_ITEM_COUNT";
    public static final String LDM_IS_ERROR_OCCURED = "LDM_IS_ERROR_OCCURED";
    public static final String LDM_PREVIOUS_FIRST_VISIBLE_ITEM = "LDM_PREVIOUS_FIRST_VISIBLE_ITEM";
    public static final String LDM_yValue = "LDM_yValue";
    public static final String LDM_IS_TOP_REQUESTED = "LDM_IS_TOP_REQUESTED";
    public static final String LDM_IS_BOTTOM_REQUESTED = "LDM_IS_BOTTOM_REQUESTED";
    public static final String LDM_START = "LDM_START";
    public static final String LDM_OLD_DELTA = "LDM_OLD_DELTA";
    public static final String LDM_CANCELED = "LDM_CANCELED";
    public static final String LDM_STARTED = "LDM_STARTED";
    public static final String LDM_SCROLL_STATE = "LDM_SCROLL_STATE";
    public static final String LDM_FORWARD = "LDM_FORWARD";
    public static final String LDM_BACKWARD = "LDM_BACKWARD";
    /**
     * The DataSource receives this list through setData, and the merger and onPageLoaded change it
     * in place; the field is final, so the same list is kept for the controller's lifetime.
     */
    private final ArrayList<T> records;
    /**
     * Layout resource for the progress views; 0 selects R.layout.unc_progressbar in setupViews,
     * and the first constructor always stores 0.
     */
    private final int additionalViewsSource;
    /**
     * When false, requestTopIfReady ignores topReached, so reaching the top never blocks a top
     * load.
     */
    private final boolean topEndReachable;
    private String noDataMessage = "No data";
    private ResultMerger<T> merger;
    /**
     * requestingTop gives the direction of the current or last request; it chooses which progress
     * view shows, which key loadPage gets and the toEnd flag passed to the merger.
     */
    private boolean requestingTop, topReached, endReached, errorOccurred, animationStarted;
    /**
     * lastVisibleItem is one past the last visible index, so it equals totalItemCount when the
     * last item is on screen.
     */
    private int firstVisibleItem, lastVisibleItem, totalItemCount, scrollState = 0, previousFirstVisibleItem = 0;
    /**
     * Touch gesture tracking; a touchStartY of 0 means no gesture is anchored yet.
     */
    private float lastY = 0, touchStartY = 0, oldDelta = 0;
    private View topProgressView;
    private View bottomProgressView;
    private View progressLineView;
    private View lineView;
    /**
     * Pending flags set by requestTopIfReady(false) and requestBottomIfReady(false) while a finger
     * moves, and cleared by resetState.
     */
    private boolean topRequested = false;
    private boolean bottomRequested = false;
    private DataSource<T> dataSource;
    /**
     * Passed to DataSource.loadPage and replaced from every page that applyPage fully processes.
     */
    private String forwardKey, backwardKey;
    private ListTargets targets;
    private ScaleAnimation scaleAnimation;
    private String sourceName;
    private boolean animationCanceled;
    private AbsListView.OnScrollListener userScrollListener;

    /**
     * Starts from fresh data; null progress views are inflated later by setupViews.
     */
    public ListDataController(DataSource<T> dataSource, List<T> initialData, String emptyListMetaInfo,
                              String forward, String backward, Activity act, ResultMerger<T> resultMerger, boolean topEndReachable,
                              boolean topReached, View listViewTopProgressView,
                              View listViewBottomProgressView, View progressLineView) {

        this.forwardKey = forward;
        this.backwardKey = backward;
        this.topReached = topReached;
        this.topEndReachable = topEndReachable;
        // The ArrayList copy means merges never change the caller's initialData list.
        this.records = new ArrayList<T>(initialData);
        additionalViewsSource = 0;
        this.topProgressView = listViewTopProgressView;
        this.bottomProgressView = listViewBottomProgressView;
        this.progressLineView = progressLineView;
        // Runs last because setupViews, called from init, reads the progress views and
        // additionalViewsSource set above.
        init(dataSource, emptyListMetaInfo, act, resultMerger);
    }

    /**
     * Rebuilds from a Bundle written by saveState; records come straight from LDM_RECORDS, and
     * lacksSavedRecords tells whether a bundle holds them.
     */
    public ListDataController(Bundle savedInstanceState, DataSource<T> dataSource, ResultMerger<T> merger, Activity act,
                              View listViewTopProgressView, View listViewBottomProgressView, View progressLineView) {
        this.records = savedInstanceState.getParcelableArrayList(LDM_RECORDS);
        this.dataSource = dataSource;
        this.targets = dataSource.getTargets();
        firstVisibleItem = savedInstanceState.getInt(LDM_FIRST_VISIBLE_ITEM);
        requestingTop = savedInstanceState.getBoolean(LDM_IS_REQUESTING_TOP);
        additionalViewsSource = savedInstanceState.getInt(LDM_ADDITIONA_VIEWS_SOURCE);
        topEndReachable = savedInstanceState.getBoolean(LDM_IS_TOP_END_REACHABLE);
        topReached = savedInstanceState.getBoolean(LDM_IS_TOP_REACHED);
        endReached = savedInstanceState.getBoolean(LDM_IS_END_REACHED);
        lastVisibleItem = savedInstanceState.getInt(LDM_LAST_VISIBLE_ITEM);
        totalItemCount = savedInstanceState.getInt(LDM_TOTAL_ITEM_COUNT);
        errorOccurred = savedInstanceState.getBoolean(LDM_IS_ERROR_OCCURED);
        scrollState = savedInstanceState.getInt(LDM_SCROLL_STATE);
        previousFirstVisibleItem = savedInstanceState.getInt(LDM_PREVIOUS_FIRST_VISIBLE_ITEM);
        lastY = savedInstanceState.getFloat(LDM_yValue);
        topRequested = savedInstanceState.getBoolean(LDM_IS_TOP_REQUESTED);
        bottomRequested = savedInstanceState.getBoolean(LDM_IS_BOTTOM_REQUESTED);
        touchStartY = savedInstanceState.getFloat(LDM_START);
        oldDelta = savedInstanceState.getFloat(LDM_OLD_DELTA);
        animationCanceled = savedInstanceState.getBoolean(LDM_CANCELED);
        animationStarted = savedInstanceState.getBoolean(LDM_STARTED);
        this.forwardKey = savedInstanceState.getString(LDM_FORWARD);
        this.backwardKey = savedInstanceState.getString(LDM_BACKWARD);

        this.topProgressView = listViewTopProgressView;
        this.bottomProgressView = listViewBottomProgressView;
        this.progressLineView = progressLineView;
        // A null LDM_NO_DATA_STRING leaves the default "No data" message in place.
        init(dataSource, savedInstanceState.getString(LDM_NO_DATA_STRING), act, merger);
    }

    /**
     * Only acts while no source is attached, as after detach. It wires views, listeners and data,
     * then, if a load is still running, shows the spinner for the direction saved in
     * requestingTop.
     */
    private void attachSource(DataSource<T> source, Context activity) {
        if (dataSource == null) {
            dataSource = source;
            targets = dataSource.getTargets();
            setupViews(activity);
            attachScrollListeners();
            dataSource.setData(records);
            notifyDataChanged();
            if (dataSource.isLoading()) {
                if (requestingTop) {
                    showTopProgress(null);
                } else {
                    showBottomProgress(null);
                }
            }
        }
    }

    /**
     * A ListTargets holds only one kind of view, so at most one branch applies.
     */
    private void detachScrollListeners() {
        if (targets.listView != null) {
            targets.listView.setOnScrollListener(null);
            targets.listView.setOnTouchListener(null);
            return;
        }
        if (targets.recyclerView != null) {
            targets.recyclerView.removeOnScrollListener(this);
            targets.recyclerView.setOnTouchListener(null);
        }
    }

    /**
     * Shared by onScroll and onScrolled. Positions are always stored, but a load can start only
     * for events from the attached view, with the last item visible, scrolling idle, the end not
     * reached, every item on screen and no error pending.
     */
    private void onScrollPosition(int firstVisible, int totalItemCount, int visibleItemCount, View recyclerView) {
        this.firstVisibleItem = firstVisible;
        this.totalItemCount = totalItemCount;
        if (targets != null && (recyclerView == targets.listView || recyclerView == targets.recyclerView)) {
            if (previousFirstVisibleItem != firstVisible) {
                previousFirstVisibleItem = firstVisible;
            }
            // Example: first 4 and 6 visible give lastVisibleItem 10, which matches a total of 10.
            lastVisibleItem = firstVisible + visibleItemCount;
            if (lastVisibleItem == totalItemCount) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!endReached) {
                        // Example: first 0, 3 visible, total 3 loads the next page; first 17, 3
                        // visible, total 20 also gives 20 but is left to the touch handler.
                        if (visibleItemCount == totalItemCount && !errorOccurred) {
                            requestBottomIfReady(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers this instance, preferring the list view when both fields are checked.
     */
    private void attachScrollListeners() {
        if (targets.listView != null) {
            targets.listView.setOnScrollListener(this);
            targets.listView.setOnTouchListener(this);
        } else if (targets.recyclerView != null) {
            targets.recyclerView.addOnScrollListener(this);
            targets.recyclerView.setOnTouchListener(this);
        }
    }

    /**
     * The list view is invalidated before the bottom view changes.
     */
    private void showBottomProgress(String message) {
        if (targets != null && targets.listView != null) targets.listView.invalidateViews();
        showMessage(message, bottomProgressView);
    }

    private void showTopProgress(String message) {
        showMessage(message, topProgressView);
    }

    /**
     * Climbs parent by parent, making each visible, and stops at the first parent that is not a
     * View.
     */
    public static void makeAncestorsVisible(View view) {
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof View) {
            View viewParentAsView = (View) viewParent;
            viewParentAsView.setVisibility(View.VISIBLE);
            makeAncestorsVisible(viewParentAsView);
        }
    }

    /**
     * The direction must be set before requestPage, which reads requestingTop to choose the key
     * and progress view; applyPage reads it again when the page arrives.
     */
    private void requestTop() {
        requestingTop = true;
        requestPage();
    }

    private void requestBottom() {
        requestingTop = false;
        requestPage();
    }

    /**
     * Ends a gesture: clears the anchors and pending flags so the next move starts fresh, and
     * hides the progress line.
     */
    private void resetState() {
        lastY = 0;
        touchStartY = 0;
        oldDelta = 0;
        topRequested = false;
        bottomRequested = false;
        hideView(progressLineView);
    }

    /**
     * Scales the line horizontally from 0 to full width about its centre over 400 ms. If it ends
     * while animationCanceled is false, the pending request is sent (top when topRequested,
     * otherwise bottom) and the gesture is reset; lifting the finger earlier sets
     * animationCanceled in onTouch and aborts the load.
     */
    private ScaleAnimation createScaleAnimation() {
        ScaleAnimation as = new ScaleAnimation(0.f, 1.f, 1.f, 1.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        as.setDuration(400);
        as.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation arg0) {
                animationStarted = false;
                if (!animationCanceled) {
                    if (topRequested) {
                        requestTop();
                    } else {
                        requestBottom();
                    }
                    resetState();
                }
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }
        });
        return as;
    }

    /**
     * A null view is only logged with the source class name; otherwise its children are hidden.
     */
    private void hideView(View view) {
        if (view == null){
            VideoActivity.logError("error in: " + sourceName, "DATA_LIST_ERROR");
            return;
        }
        hideChildren(view);
    }

    /**
     * Hides the children but not the view itself; the cast requires a ViewGroup and throws
     * ClassCastException otherwise.
     */
    public static void hideChildren(View view) {
        ViewGroup viewGroup = (ViewGroup) view;
        int numChildren = viewGroup.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            viewGroup.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * sourceName is set first because hideView logs it during setupViews; targets must be known
     * before setupViews, and merger must be set before applyPage can run.
     */
    private void init(DataSource<T> ds, String emptyListMetaInfo, Activity act, ResultMerger<T> merger) {
        sourceName = ds.getClass().getSimpleName();
        dataSource = ds;
        scaleAnimation = createScaleAnimation();
        targets = dataSource.getTargets();
        setupViews(act);

        // An empty or null records list is not pushed to the source here.
        if (records != null && records.size() > 0) {
            ds.setData(records);
            notifyDataChanged();
        }

        attachScrollListeners();

        if (emptyListMetaInfo != null) {
            this.noDataMessage = emptyListMetaInfo;
        }
        this.merger = merger;
    }

    /**
     * When no top progress view was given, inflates top and bottom from the same layout, blanks
     * their text, hides them and makes taps load the bottom or top page, debounced by 1500 ms;
     * this lets a tap on an error message retry. A missing progress line is inflated, and the line
     * is always hidden.
     */
    private void setupViews(Context activity) {
        if (targets != null) {
            if (topProgressView == null) {
                int layoutResId = additionalViewsSource == 0 ? R.layout.unc_progressbar : additionalViewsSource;
                topProgressView = View.inflate(activity, layoutResId, null);
                bottomProgressView = View.inflate(activity, additionalViewsSource == 0 ? R.layout.unc_progressbar : additionalViewsSource, null);
                ((TextView)topProgressView.findViewById(R.id.textMessage)).setText("");
                ((TextView)bottomProgressView.findViewById(R.id.textMessage)).setText("");
                hideView(bottomProgressView);
                hideView(topProgressView);
                if (dataSource.isLoading()) {
                    showProgress();
                }
                // Taps pass now = true, so the page loads at once if the source is idle and the
                // end is not reached.
                bottomProgressView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        requestBottomIfReady(true);
                    }
                });
                topProgressView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        requestTopIfReady(true);
                    }
                });
            } else if(dataSource.isLoading()) {
                showProgress();
            }
            if (progressLineView == null) {
                progressLineView = View.inflate(activity, R.layout.progress_line, null);
            }
            hideView(progressLineView);
            // For RecyclerView targets the adapter field is null, so null is passed.
            dataSource.setAdapter(targets.adapter);
        } else if(dataSource.isLoading()) {
            showProgress();
        }
    }

    /**
     * Clears the progress view for the current direction, then shows its spinner.
     */
    private void showProgress() {
        if (requestingTop) {
            hideView(topProgressView);
            showTopProgress(null);
        } else {
            hideView(bottomProgressView);
            showBottomProgress(null);
        }
    }

    // true when the bundle holds no saved records
    public static boolean lacksSavedRecords(Bundle savedInstanceState) {
        return savedInstanceState == null || savedInstanceState.getParcelableArrayList(LDM_RECORDS) == null;
    }

    /**
     * Hides every child of the progress view, then makes the text view's ancestors visible again,
     * which includes the progress view. A null message shows the spinner and hides the text; a
     * message shows the text and hides the spinner. The layout must contain R.id.textMessage and
     * R.id.progressBar.
     */
    private static void showMessage(String messageText, View progressView) {
        progressView.bringToFront();
        ViewGroup viewGroup = (ViewGroup) progressView;
        int numChildren = viewGroup.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            viewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        TextView textView = (TextView) progressView.findViewById(R.id.textMessage);
        makeAncestorsVisible(textView);
        if (messageText != null) {
            textView.setText(messageText);
            textView.setVisibility(View.VISIBLE);
            setProgressVisibility(progressView, View.GONE);
        } else {
            textView.setVisibility(View.GONE);
            setProgressVisibility(progressView, View.VISIBLE);
        }
    }

    private static void setProgressVisibility(View progressView, int visibility) {
        progressView.findViewById(R.id.progressBar).setVisibility(visibility);
    }

    /**
     * Prefers the BaseAdapter; does nothing when targets were cleared by detach.
     */
    private void notifyDataChanged() {
        if (targets != null) {
            if (targets.adapter != null) {
                targets.adapter.notifyDataSetChanged();
            } else if (targets.recyclerAdapter != null) {
                targets.recyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads next portion for current data
     *
     * @param now if true - load next page immediately, false - only mark the request as pending
     */
    private void requestBottomIfReady(boolean now) {
        // The error flag is cleared even when no request follows, so scroll-triggered loads in
        // onScrollPosition can start again.
        errorOccurred = false;
        if (dataSource != null && !dataSource.isLoading() && !endReached) {
            if (now) {
                requestBottom();
            } else {
                bottomRequested = true;
            }
        }
    }

    /**
     * Loads previous portion for current data
     *
     * @param now if true - load previous page immediately, false - only mark the request as pending
     */
    private void requestTopIfReady(boolean now) {
        // Requires targets; an empty list never loads a top page.
        boolean somethingToScrollOn = targets.listView != null ? targets.listView.getCount() != 0 : targets.recyclerAdapter.getItemCount() != 0;
        // hasLoader holds !isLoading(), so a running load blocks a new one.
        boolean hasLoader = !dataSource.isLoading();
        boolean topEndReached = false;
        if (topEndReachable) {
            topEndReached = topReached;
        }

        // Example: idle source, 10 items, topEndReachable true and topReached true give canLoadTop
        // false, so nothing is requested.
        boolean canLoadTop = hasLoader;
        canLoadTop = canLoadTop && somethingToScrollOn;
        canLoadTop = canLoadTop && !topEndReached;

        if (canLoadTop) {
            if (now) {
                requestTop();
            } else {
                topRequested = true;
            }
        }
    }

    /**
     * errorOccurred blocks the automatic load in onScrollPosition until requestBottomIfReady
     * clears it; the message goes into the progress view of the current direction, where a tap
     * retries.
     */
    public void setError(String errorMessage) {
        errorOccurred = true;
        if (!requestingTop) {
            showBottomProgress(errorMessage);
        } else {
            showTopProgress(errorMessage);
        }
    }

    /**
     * Has no effect unless detach ran first. A new animation is built because detach cleared it;
     * null view arguments keep the current references, which after detach are null and so get
     * inflated by setupViews.
     */
    public void restore(DataSource<T> ds, Context activity, View listViewTopProgressView, View listViewBottomProgressView, View progressLineView) {
        if (dataSource == null) {
            scaleAnimation = createScaleAnimation();
            if (listViewTopProgressView != null) {
                this.topProgressView = listViewTopProgressView;
            }
            if (listViewBottomProgressView != null) {
                this.bottomProgressView = listViewBottomProgressView;
            }
            if (progressLineView != null) {
                this.progressLineView = progressLineView;
            }
            attachSource(ds, activity);
        }
    }

    /**
     * Replaces all records: the list is cleared, then applyPage merges into the empty list using
     * the direction still in requestingTop, and only afterwards is the direction reset to bottom.
     */
    public void onPageLoaded(PageResult<T> pageResult) {
        records.clear();
        applyPage(pageResult);
        requestingTop = false;
        endReached = pageResult.endReached;
        if (pageResult.items == null || pageResult.items.isEmpty()) {
            showBottomProgress(null);
        }
    }

    /**
     * A null bundle is ignored; records are stored as the live list.
     */
    public void saveState(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        savedInstanceState.putParcelableArrayList(LDM_RECORDS, records);
        savedInstanceState.putString(LDM_NO_DATA_STRING, noDataMessage);
        savedInstanceState.putInt(LDM_FIRST_VISIBLE_ITEM, firstVisibleItem);
        savedInstanceState.putString(LDM_FORWARD, forwardKey);
        savedInstanceState.putString(LDM_BACKWARD, backwardKey);
        savedInstanceState.putBoolean(LDM_IS_REQUESTING_TOP, requestingTop);
        savedInstanceState.putInt(LDM_ADDITIONA_VIEWS_SOURCE, additionalViewsSource);
        savedInstanceState.putBoolean(LDM_IS_TOP_END_REACHABLE, topEndReachable);
        savedInstanceState.putBoolean(LDM_IS_TOP_REACHED, topReached);
        savedInstanceState.putBoolean(LDM_IS_END_REACHED, endReached);
        savedInstanceState.putInt(LDM_LAST_VISIBLE_ITEM, lastVisibleItem);
        savedInstanceState.putInt(LDM_TOTAL_ITEM_COUNT, totalItemCount);
        savedInstanceState.putBoolean(LDM_IS_ERROR_OCCURED, errorOccurred);
        savedInstanceState.putInt(LDM_SCROLL_STATE, scrollState);
        savedInstanceState.putInt(LDM_PREVIOUS_FIRST_VISIBLE_ITEM, previousFirstVisibleItem);
        savedInstanceState.putFloat(LDM_yValue, lastY);
        savedInstanceState.putBoolean(LDM_IS_TOP_REQUESTED, topRequested);
        savedInstanceState.putBoolean(LDM_IS_BOTTOM_REQUESTED, bottomRequested);
        savedInstanceState.putFloat(LDM_START, touchStartY);
        savedInstanceState.putFloat(LDM_OLD_DELTA, oldDelta);
        savedInstanceState.putBoolean(LDM_CANCELED, animationCanceled);
        savedInstanceState.putBoolean(LDM_STARTED, animationStarted);
    }

    /**
     * Hides the views and removes the listeners only while attached, then drops every source and
     * view reference; records, keys and flags stay for a later restore or saveState.
     */
    public void detach() {
        if (dataSource != null) {
            hideView(topProgressView);
            hideView(bottomProgressView);
            hideView(progressLineView);
            detachScrollListeners();
        }
        dataSource = null;
        targets = null;
        topProgressView = null;
        bottomProgressView = null;
        progressLineView = null;
        scaleAnimation = null;
        lineView = null;
        userScrollListener = null;
    }

    /**
     * Shows the spinner first, then asks for the forward page with forward = true or the backward
     * page with forward = false. It does not check isLoading; the IfReady methods do, and does
     * nothing while detached.
     */
    public void requestPage() {
        if (dataSource != null) {
            if (!requestingTop) {
                showBottomProgress(null);
                dataSource.loadPage(forwardKey, true);
            } else {
                showTopProgress(null);
                dataSource.loadPage(backwardKey, false);
            }
        }

    }

    /**
     * Returns the live list, so changes by the caller affect what the source and adapter see.
     */
    public ArrayList<T> getRecords() {
        return records;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        onScrollPosition(firstVisibleItem, totalItemCount, visibleItemCount, view);
    }

    /**
     * RecyclerView's SCROLL_STATE_IDLE and AbsListView's SCROLL_STATE_IDLE are both 0, so
     * onScrollPosition's idle check works for both kinds.
     */
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        scrollState = newState;
    }

    /**
     * Upward or zero scrolls are ignored. Grid managers extend LinearLayoutManager and use the
     * first branch; staggered grids take the first span's first visible position, and other
     * managers are ignored.
     */
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int firstVisibleItem = 0;
        int totalItemCount = 0;
        int visibleItemCount = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            firstVisibleItem = llm.findFirstVisibleItemPosition();
            totalItemCount = layoutManager.getItemCount();
            visibleItemCount = layoutManager.getChildCount();
            onScrollPosition(firstVisibleItem, totalItemCount, visibleItemCount, recyclerView);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sls = (StaggeredGridLayoutManager) layoutManager;
            int spanCount = sls.getSpanCount();
            int[] firstPositions = new int[spanCount];
            sls.findFirstVisibleItemPositions(firstPositions);
            if (spanCount > 0) {
                firstVisibleItem = firstPositions[0];
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();
                onScrollPosition(firstVisibleItem, totalItemCount, visibleItemCount, recyclerView);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
        this.scrollState = scrollState;
    }

    /**
     * UP or CANCEL aborts the line animation and resets the gesture. MOVE compares the finger's
     * offset from the gesture start with the last recorded offset: a growing offset at the top
     * queues a top load behind the animation, and a shrinking offset with the last item visible
     * loads the bottom at once.
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (scaleAnimation != null) scaleAnimation.cancel();
                animationCanceled = true;
                animationStarted = false;
                resetState();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float currentY = lastY = ev.getY();
                // Because 0 means unset, a reset gesture anchors again on the next move.
                if (touchStartY == 0) {
                    touchStartY = currentY;
                }
                // Example: start 200 and move to 260 gives delta 60 above oldDelta 0, the top
                // branch; moving back to 240 gives 40 below 60, the bottom branch, and oldDelta
                // becomes 40.
                float delta = (currentY - touchStartY);
                if (delta > oldDelta) {
                    this.oldDelta = delta;
                    // hasHeaders is true only when the first child's top is exactly 0, which with
                    // firstVisibleItem 0 means the list is at its very top.
                    boolean hasHeaders = targets != null
                            && (targets.listView != null ? (targets.listView).getChildAt(0) != null &&
                            (targets.listView).getChildAt(0).getTop() == 0 : targets.recyclerView != null && targets.recyclerView.getChildAt(0) != null &&
                            targets.recyclerView.getChildAt(0).getTop() == 0 ? true : false);
                    if (firstVisibleItem == 0 && hasHeaders) {
                        requestTopIfReady(false);
                    }
                    if (topRequested) {
                        if (lineView == null) {
                            lineView = progressLineView.findViewById(R.id.line);
                        }
                        // animationStarted keeps later moves from restarting the animation; the
                        // top load happens when the animation ends.
                        if (!animationStarted) {
                            progressLineView.bringToFront();
                            lineView.setVisibility(View.VISIBLE);
                            lineView.setAnimation(scaleAnimation);
                            animationCanceled = false;
                            scaleAnimation.start();
                            animationStarted = true;
                        }
                    }
                }
                if (delta < oldDelta) {
                    oldDelta = delta;
                    // totalItemCount != 0 keeps an empty list, where 0 equals 0, from counting as
                    // the bottom.
                    if (totalItemCount != 0 && totalItemCount == lastVisibleItem) {
                        requestBottomIfReady(false);
                    }
                    // Unlike the top, a bottom request is sent at once without the animation, then
                    // the gesture is reset.
                    if (bottomRequested) {
                        requestBottom();
                        resetState();
                    }
                }
            }
        }
        // The event is passed on so the view still scrolls, since returning true consumes it; an
        // IllegalStateException from the view is recorded in Crashlytics rather than thrown.
        try {
            view.onTouchEvent(ev);
        }
        catch (IllegalStateException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }

    /**
     * Takes the end flags, hides both progress views and handles an empty page before merging.
     * When the merger returns true, the list is scrolled to position 0 after a post. The keys and
     * flags are then stored, an empty list after a bottom load shows noDataMessage, and the source
     * and adapter are refreshed.
     */
    public void applyPage(PageResult<T> pageResult) {

        endReached = pageResult.endReached;
        topReached = pageResult.topReached;
        hideView(topProgressView);
        hideView(bottomProgressView);
        // A null items list skips this block and goes straight to the merger.
        if (pageResult.items != null && pageResult.items.size() == 0){
            if (records == null || records.size() == 0){
                if (dataSource != null){
                    dataSource.onEmpty();
                }
            }
            // Example: a bottom load that returns an empty page with endReached true exits here,
            // leaving keys, data and adapter untouched.
            if ((endReached && !requestingTop) || (topReached && requestingTop)) {
                return;
            }
        }
        // !requestingTop is passed as toEnd.
        if (merger.merge(records, pageResult, !requestingTop)) {
            if (targets != null) {
                // A list view with records takes the posted selection reset; otherwise a
                // RecyclerView, if present, scrolls to 0.
                boolean scrollableMode = targets.listView != null && records != null && !records.isEmpty();
                if (scrollableMode) {
                    // Posted to run later, so targets is checked again because detach may have
                    // cleared it by then.
                    targets.listView.post(new Runnable() {
                        @SuppressLint("NewApi")
                        public void run() {
                            if (targets != null && targets.listView != null) {
                                targets.listView.setSelection(0);
                                // ListView uses its own selection calls; other AbsListViews get
                                // setSelectionFromTop only from API 21, where it was added.
                                if (targets.listView instanceof ListView) {
                                    ((ListView) targets.listView).setSelectionAfterHeaderView();
                                    targets.listView.setSelectionFromTop(0, 0);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    targets.listView.setSelectionFromTop(0, 0);
                                }
                            }
                        }
                    });
                } else {
                    if (targets.recyclerView != null) {
                        targets.recyclerView.post(new Runnable() {
                            @SuppressLint("NewApi")
                            public void run() {
                                if (targets != null && targets.recyclerView != null) {
                                    targets.recyclerView.scrollToPosition(0);
                                }
                            }
                        });
                    }
                }
            }
        }
        forwardKey = pageResult.forwardKey;
        backwardKey = pageResult.backwardKey;
        endReached = pageResult.endReached;
        topReached = pageResult.topReached;
        // After a bottom load, an empty list forces endReached so scroll and touch stop
        // requesting, and the no-data message replaces the spinner.
        if (!requestingTop) {
            if (records.size() == 0) {
                endReached = true;
                showBottomProgress(noDataMessage);
            }
        }
        if (dataSource != null) {
            dataSource.setData(records);
        }
        notifyDataChanged();
    }

    /**
     * topReached defaults to true, so a page that leaves it unset blocks top loads when
     * topEndReachable is true.
     */
    public static class PageResult<T> {
        public List<T> items;
        public String forwardKey;
        public String backwardKey;
        public boolean endReached = false;
        public boolean topReached = true;
    }

    /**
     * Each constructor fills one view and adapter pair and leaves the other two fields null; code
     * that branches on these fields checks listView first.
     */
    public static class ListTargets {
        public final AbsListView listView;
        public final RecyclerView recyclerView;
        public final BaseAdapter adapter;
        public final RecyclerView.Adapter recyclerAdapter;

        public ListTargets(AbsListView listView, BaseAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
            this.recyclerAdapter = null;
            this.recyclerView = null;
        }

        public ListTargets(RecyclerView listView, RecyclerView.Adapter adapter) {
            this.listView = null;
            this.adapter = null;
            this.recyclerView = listView;
            this.recyclerAdapter = adapter;
        }
    }

    /**
     * The controller calls loadPage with forwardKey and true or backwardKey and false, checks
     * isLoading before new requests, hands the live records list to setData after changes, and
     * calls onEmpty when an empty page arrives while no records are held.
     */
    public interface DataSource<T>{
        void loadPage(String key, boolean forward);

        void setData(List<T> list);

        ListTargets getTargets();

        void setAdapter(ListAdapter adapter);

        boolean isLoading();

        void onEmpty();
    }

    /**
     * Folds pageResult into existingData in place; a true result makes applyPage scroll the list
     * to position 0.
     */
    public interface ResultMerger<T> {
        boolean merge(ArrayList<T> existingData, PageResult<T> pageResult, boolean toEnd);
    }
}
