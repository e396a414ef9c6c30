/*
 * Shows the media replies posted for one trick in a paged grid, with a two-button sorter that
 * switches between ordering by likes and by date. Paging goes through a ListDataController that
 * this fragment feeds as its data source. loadPage turns the controller's "ID" page key into the
 * trick's media URL and sends a GET tagged "GET_REPLIES" through the dialog manager. showResult
 * parses the reply into a PageResult and hands it back with applyPage. The sort order and the
 * controller state are saved in the instance bundle and restored in onCreate and
 * onActivityCreated.
 */
package app.trick;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import actions.ReplicaAdapter;

import addmedia.BaseFragment;
import addmedia.FeedFragment;

import app.databinding.font.Trick;
import app.prefs.AppComponent;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.CommentsStore;
import app.prefs.ListDataController;
import app.progress.ExplorerView;
import app.progress.Refreshable;

import requests.ApiUrls;
import requests.ResponseType;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import app.fonts.FontManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Replies for trick
 */
public class TrickRepliesFragment extends BaseFragment implements ListDataController.DataSource<Explorable>, Refreshable {

    /**
     * Created in onActivityCreated, either fresh or rebuilt from the saved bundle; detached in
     * onPause and re-attached in onResume.
     */
    private ListDataController<Explorable> listController;
    private ReplicaAdapter replyAdapter;
    private Trick trick;
    private String trickName;
    /**
     * Sent as the order_by query parameter; "likes" or "date", defaulting to "likes" and saved
     * under "ORDER_BY".
     */
    private String orderBy;


    /**
     * Converts json data to Explorable objects and adds them to the list
     */
    public static void addRepliesFrom(List<Explorable> results, JsonArrayWrapper json, AppUtils.ScreenSize resolution, int amount) throws JSONException {
        String ctype;
        // With amount 0 every entry is read; a non-zero amount reads exactly that many entries
        // from the start of the array.
        for (int i = 0; i < (amount == 0? json.length(): amount); i++) {
            JsonObjectWrapper array = json.getJSONObject(i);
            ctype = array.getText("content_type");
            Explorable.ExplorableType type = null;
            // Every enum value is checked, so if two types shared a value the later one would win;
            // types whose value is null can never match.
            for (Explorable.ExplorableType itype: Explorable.ExplorableType.values()) {
                if (itype.getValue() != null && itype.getValue().equals(ctype))
                    type = itype;
            }
            // Entries whose content_type matches no type are dropped, so a 3-entry array with one
            // unknown type yields 2 items.
            if (type != null)
                results.add(type.fromInstanceJson(array, resolution));
        }
    }


    /**
     * Initialize list controller
     */
    private void initListController() {
        FragmentActivity baseActivity = getActivity();
        // The controller is only built when the host is an ExplorerView, because its footer view
        // comes from that activity.
        if (baseActivity instanceof ExplorerView) {
            final ExplorerView activity = (ExplorerView) baseActivity;
            listController = new ListDataController<Explorable>(this, new ArrayList<Explorable>(), getString(R.string.loading), "ID", "ID", baseActivity, new CommentsStore(), false, false, getView().findViewById(R.id.exploreHeaderView), activity.getFooterView(), getView().findViewById(R.id.lineHeaderView));
        }
    }


    private GridView getRepliesGrid() {
        return (GridView) getView().findViewById(R.id.repliesGridViewMain);
    }


    /**
     * Sets controls
     */
    private void setupSorter() {
        final RadioGroup sorter = (RadioGroup) getView().findViewById(R.id.stickySorter);
        sorter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any button other than orderRepliesByLikes means "date", so adding a third button
                // would silently sort by date.
                orderBy = (checkedId == R.id.orderRepliesByLikes)? "likes" : "date";
                Analytics.trackEvent(AnalyticsCategory.TRICKS, orderBy.equals("likes")? "Sort : popular" : "Sort : time", trickName);
                // Cancelling the pending request first lets reloadReplies see isLoading() as false
                // and start the new order at once.
                getDialogManager().cancel();
                for (int i = 0; i < sorter.getChildCount(); i++) {
                    RadioButton button = (RadioButton) sorter.getChildAt(i);
                    // The checked button takes the trick's difficulty colour and the others turn
                    // white.
                    button.setTextColor(getResources().getColor(button.isChecked() ? DifficultyLevel.fromTrickInfo(trick).colorRes : android.R.color.white));
                }
                reloadReplies();
            }
        });

        // Button widths are only known after layout, and the indicator is as wide as its button,
        // so this runs once after the first layout and then unregisters itself.
        sorter.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                for (int i = 0; i < sorter.getChildCount(); i++) {
                    RadioButton button = (RadioButton) sorter.getChildAt(i);
                    button.setTextColor(getResources().getColor(button.isChecked() ? DifficultyLevel.fromTrickInfo(trick).colorRes : android.R.color.white));
                    button.setCompoundDrawables(null, null, null, createTabIndicator(getActivity(), button.getWidth(), DifficultyLevel.fromTrickInfo(trick).colorRes));
                }
                sorter.removeOnLayoutChangeListener(this);
            }
        });

        RadioButton button = (RadioButton) sorter.findViewById(R.id.orderRepliesByLikes);
        button.setTypeface(FontManager.getBoldFont());
        button = (RadioButton) sorter.findViewById(R.id.orderRepliesByTimestamp);
        button.setTypeface(FontManager.getBoldFont());

        for (int i = 0; i < sorter.getChildCount(); i++) {
            button = (RadioButton) sorter.getChildAt(i);
            button.setTypeface(FontManager.getRegularFont());
        }
    }


    /**
     * Creates indicator drawable for tab
     */
    public static StateListDrawable createTabIndicator(Context activity, int buttonWidth, int color) {

        // The bar is 4dp tall with 2dp corners; at density 2.0 that is 8px high with a 4px radius.
        final float density = activity.getResources().getDisplayMetrics().density;
        Rect bounds = new Rect(0, 0, buttonWidth, (int) (4 * density));

        GradientDrawable active = new GradientDrawable();
        active.setBounds(bounds);
        active.setCornerRadius(2 * density);
        active.setColor(activity.getResources().getColor(color));

        GradientDrawable normal = new GradientDrawable();
        normal.setBounds(bounds);
        normal.setCornerRadius(2 * density);
        normal.setColor(activity.getResources().getColor(android.R.color.transparent));

        StateListDrawable menuBkgnd = new StateListDrawable();
        // Unchecked buttons get a transparent bar in both enabled states, and only checked and
        // enabled ones show the coloured bar.
        menuBkgnd.addState( new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, normal);
        menuBkgnd.addState( new int[]{-android.R.attr.state_checked, -android.R.attr.state_enabled}, normal);
        menuBkgnd.addState( new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, active);

        // The bounds must be set on the drawable because setCompoundDrawables uses them as given
        // instead of intrinsic sizes.
        menuBkgnd.setBounds(bounds);

        return menuBkgnd;
    }


    /**
     * Reloads replies after selecting other order
     */
    private void reloadReplies() {
        // An empty page with endReached false is pushed first so the grid clears before results in
        // the new order arrive.
        final ListDataController.PageResult<Explorable> result = new ListDataController.PageResult<>();
        result.forwardKey = "ID";
        result.backwardKey = "ID";
        result.items = new ArrayList<Explorable>();
        result.endReached = false;
        listController.onPageLoaded(result);
        // If a request is still running, no new page is started here.
        if (!isLoading())
            loadPage("ID", true);
    }


    @Override
    public boolean isAllowed(String actionName) {
        // Returns true for every action name except "GET_REPLIES".
        return !"GET_REPLIES".equals(actionName);
    }


    @Override
    public void loadPage(String pageID, boolean clearAdapter) {
        // "ID" or an empty key means the first page and becomes tricks/{id}/media?order_by=...;
        // any other key is the server's "next" URL and is requested unchanged.
        if (pageID != null && ("ID".equals(pageID) || "".equals(pageID)))
            pageID =  ApiUrls.baseUriBuilder().appendPath("tricks").appendPath(Long.toString(trick.getId())).appendPath("media").appendQueryParameter("order_by", orderBy).toString();
        getDialogManager().requestGet("GET_REPLIES", pageID);
    }


    @Override
    protected ScreenName createTracker() {
        return ScreenName.REPLIES_LIST;
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        getRepliesGrid().setAdapter(adapter);
    }


    @Override
    public boolean isLoading() {
        // Loading is judged only by whether the dialog manager's current handler is the
        // "GET_REPLIES" request.
        return "GET_REPLIES".equals(getDialogManager().getHandlerId());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        // The trick is read from the local DAO by the "trickID" argument, with 0 if the argument
        // is missing.
        trick = AppComponent.getComponent().getDaoSession().getTrickDao().load(args.getLong("trickID", 0));
        trickName = Analytics.formatTrick(trick);
        AppPrefs.incrementRatingTrickViews(getActivity());
        // Setup runs only while the grid has no adapter, so reattaching to a view that already has
        // one skips the sorter and controller setup.
        if (getRepliesGrid().getAdapter() == null) {
            if (replyAdapter == null) {
                replyAdapter = new ReplicaAdapter(null, this, trickName);
            }
            setupSorter();
            final FragmentActivity baseActivity = getActivity();
            if (baseActivity instanceof ExplorerView) {
                final ExplorerView activity = (ExplorerView) baseActivity;
                if (listController == null) {
                    if (savedInstanceState == null) { // start from scratch
                        isLoading();
                        initListController();
                    } else { // recreate state
                        GridView grid = getRepliesGrid();
                        // Leftover child views are cleared before the restored records are bound.
                        grid.removeViews(0, grid.getChildCount());
                        // When the saved bundle has no records, a fresh controller is built;
                        // otherwise the controller is restored from the bundle and any records it
                        // holds are shown.
                        if (ListDataController.lacksSavedRecords(savedInstanceState))
                            initListController();
                        else {
                            listController = new ListDataController<Explorable>(savedInstanceState, this, new CommentsStore(), baseActivity, getView().findViewById(R.id.exploreHeaderView), activity.getFooterView(), getView().findViewById(R.id.lineHeaderView));
                            if (listController.getRecords() != null && listController.getRecords().size() > 0)
                                setData(listController.getRecords());
                        }
                    }
                } else
                    listController.restore(this, getActivity(), getView().findViewById(R.id.exploreHeaderView), activity.getFooterView(), getView().findViewById(R.id.lineHeaderView));
            }
        }
        final FragmentActivity activity = getActivity();
        if (activity instanceof ExplorerView) {
            final ExplorerView exit = (ExplorerView) activity;
            // Whether the controller was new, rebuilt or restored, its records are merged with the
            // activity's changes and pushed into the adapter.
            FeedFragment.applyChanges(listController.getRecords(), exit, replyAdapter);
            replyAdapter.replaceItems(listController.getRecords());
            replyAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The default is set before the saved value is read, and both happen before
        // super.onCreate.
        orderBy = "likes";
        if (savedInstanceState != null)
            orderBy = savedInstanceState.getString("ORDER_BY");
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trick_replies, container, false);
    }


    @Override
    public void onPause() {
        // Pairs with the restore in onResume so the controller holds no views while the fragment
        // is paused.
        listController.detach();
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity baseActivity = getActivity();
        if (baseActivity instanceof ExplorerView) {
            ExplorerView activity = (ExplorerView) baseActivity;
            listController.restore(this, getActivity(), getView().findViewById(R.id.exploreHeaderView), activity.getFooterView(), getView().findViewById(R.id.lineHeaderView));
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The controller is null when the host is not an ExplorerView, so its state is saved only
        // when it exists.
        if (listController != null)
            listController.saveState(outState);
        outState.putString("ORDER_BY", orderBy);
    }


    @Override
    public void showResult(ResponseType type, String action, String result) {
        // An ERROR response is passed to the controller and then still goes through the parsing
        // below; any type other than ERROR or STRING is ignored.
        if (type == ResponseType.ERROR)
            listController.setError(result);
        else if (type != ResponseType.STRING)
            return;
        if (result == null)
            return;
        final JsonObjectWrapper data;
        try {
            data = new JsonObjectWrapper(result);
        } catch (JSONException e) {
            return;
        }
        try {
            int status = data.getInt("RESPONSE_STATUS");
            String content = data.getText("RESPONSE_TEXT");
            // The outer JSON holds RESPONSE_STATUS and RESPONSE_TEXT, and only a 200 for
            // "GET_REPLIES" is parsed as a page.
            if ("GET_REPLIES".equals(action) && status == 200) {
                try {
                    ListDataController.PageResult<Explorable> result2 = new ListDataController.PageResult<Explorable>();
                    result2.items = new ArrayList<Explorable>();
                    JsonObjectWrapper json = new JsonObjectWrapper(content);
                    JsonArrayWrapper results = json.getJSONArray("results");
                    addRepliesFrom(result2.items, results, AppUtils.getScreenSize(getActivity()), 0);
                    String next = json.optNullableString("next");
                    // A short page ends the list: 7 items end it even if a next URL is given,
                    // while 10 items with a next URL keep it open.
                    result2.endReached = result2.items.size() < 10 || "".equals(next) || next == null;
                    // The next URL becomes the forward key, which loadPage later requests as is.
                    result2.forwardKey = next;
                    result2.backwardKey = "ID";
                    listController.applyPage(result2);
                } catch (JSONException e) {
                    listController.setError(getString(R.string.networkError));
                    e.printStackTrace();
                }
            } else
                listController.setError(getString(R.string.networkError));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setData(List<Explorable> results) {
        replyAdapter.replaceItems(results);
        RadioGroup sorter = (RadioGroup) getView().findViewById(R.id.stickySorter);
        // The sorter is only shown once more than 15 replies are loaded (16 or more) and is never
        // hidden again here.
        if (results.size() > 15 && sorter.getVisibility() == View.GONE)
            sorter.setVisibility(View.VISIBLE);
    }


    @Override
    public void refresh() {
        // Pull-to-refresh opens the add-media screen for this trick instead of reloading the list.
        Navigator.openAddMediaForTrick(getActivity(), trick.getId());
    }


    @Override
    public void onEmpty() {

    }


    @Override
    public ListDataController.ListTargets getTargets() {
        // The controller binds pages to the replies grid through the shared replyAdapter.
        return new ListDataController.ListTargets(getRepliesGrid(), replyAdapter);
    }
}
