/*
 * Shows a sport's categories as a list, or the tricks matching a search, and sends a tap either
 * back to a calling fragment or on to that category's trick screen. onCreate reads the arguments
 * (sport id, list style, sport-list mode). refreshList then builds the category adapter from the
 * repository and adds pending entries taken from preferences. Search results that arrive in
 * showResult create or update a TrickListAdapter, which takes the place of the category adapter
 * until onClose discards it and resets the list. A local broadcast about pending tricks rebuilds
 * the id -1 entries, but only while no search adapter exists.
 */
package app.trick;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.service.TrickGetPendingListService;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.PendingTrick;

import addmedia.BaseFragment;
import addmedia.StateRestorer;

import app.progress.Refreshable;
import app.prefs.AppComponent;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.trick.SportListFragment.ListStyle;

import requests.Presenter;
import requests.ResponseType;

import app.analytics.AnalyticsCategory;
import app.analytics.Analytics;
import app.analytics.ScreenName;

import app.tricks.TrickListAdapter;

import sync.TrickSyncTask;

import app.databinding.font.Category;
import app.databinding.font.CategoryTranslation;
import app.databinding.font.Sport;
import app.databinding.font.Trick;
import app.databinding.font.TrickTranslation;

import app.prefs.TrickRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SearchView callbacks drive search and close, and refresh from Refreshable opens the
 * new-trick editor with the current query.
 */
public class CategoryListFragment extends BaseFragment implements
        SearchView.OnCloseListener, SearchView.OnQueryTextListener, Refreshable, StateRestorer {

    /**
     * When true, no categories are listed, an empty search runs at start, and a request-code-4
     * result finishes the activity.
     */
    private boolean sportListAction;
    private long sportId;
    /**
     * Last query typed. It is null after the search view closes and is saved under SEARCH_STRING.
     */
    private String searchText;
    /**
     * Non-null means search mode. Whenever it exists it is shown in place of categoryAdapter.
     */
    private TrickListAdapter searchList;
    private CategoryAdapter categoryAdapter;
    private ListStyle listStyle;
    /**
     * Set only when this list serves a CATEGORY_REQUEST target outside sport-list mode. onResume
     * registers the pending receiver only while it is non-null.
     */
    private View footerView;
    /**
     * Kept so the search adapter, which is created later in showResult, can restore its own state.
     */
    private Bundle savedState;

    public static void searchTricks(String keyword, Bundle arguments, Presenter presenter,
                                    long categoryId, String identifier) {
        // A hub id of -1 adds no HUB_ID to the request.
        searchTricksInHub(keyword, arguments, presenter, categoryId, identifier, -1L);
    }

    public static void searchTricksInHub(String keyword, Bundle arguments, Presenter presenter,
                                         long categoryId, String identifier, long hubId) {
        presenter.cancel();
        try {
            JSONObject request = new JsonObjectWrapper();
            request.put("KEYWORD", keyword);
            // The sport id is sent as a string and defaults to "0" when absent, e.g. sportID 12
            // becomes "12".
            request.put("discipline_id", Long.toString(arguments.getLong("sportID", 0L)));
            // -1 means "no filter"
            if (categoryId != -1L) {
                request.put("category_id", categoryId);
            }
            if (hubId != -1L) {
                request.put("HUB_ID", hubId);
            }
            // Hubs are skipped exactly when the screen runs in sport-list mode.
            request.put("FORCE_SKIP_HUBS", arguments.getBoolean("SPORT_LIST_ACTION", false));
            // The handler is tagged with the identifier so showResult can tell which search a
            // result belongs to.
            presenter.cancelTask(new TrickSyncTask(request.toString(), presenter.newHandler(identifier)));
        } catch (JSONException e) {
            // A JSON failure is only logged, and no task is started.
            e.printStackTrace();
        }
    }

    @Override
    public void restoreState(Bundle state) {
        // Forwards the bundle to the target fragment, then goes back, so this screen acts as a
        // pass-through.
        Fragment fragment = getTargetFragment();
        if (fragment instanceof StateRestorer) {
            ((StateRestorer) fragment).restoreState(state);
        }
        getActivity().onBackPressed();
    }

    @Override
    protected ScreenName createTracker() {
        // Sport-list mode gives COMPOSE_TRICKS_LIST, a CATEGORY_REQUEST target gives
        // TRICK_NEW_CATEGORY, and anything else gives SPORT.
        return sportListAction ? ScreenName.COMPOSE_TRICKS_LIST :
                (getTargetRequestCode() == Navigator.RequestCode.CATEGORY_REQUEST.ordinal()) ?
                        ScreenName.TRICK_NEW_CATEGORY : ScreenName.SPORT;
    }

    public Bundle createTrickBundle() {
        Bundle b = new Bundle();
        // Seeds the new trick's name with the current query, which may be null after the search
        // closes.
        b.putString("TRICK_NAME", searchText);
        b.putLong("sportID", sportId);
        return b;
    }

    public void search(String searchText) {
        this.searchText = searchText;
        // Category -1 searches across every category of the sport.
        searchTricks(searchText, getArguments(), getDialogManager(), -1, "SEARCH_CAT_TRICKS");
    }

    @Override
    public boolean isAllowed(String requestId) {
        // Returns false for every request id.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;

        // Runs after the view exists, because getListView needs getView.
        refreshList(false);
        if (sportListAction) {
            // Sport-list mode has an empty category list, so an empty keyword fills it with the
            // sport's tricks.
            searchTricks("",
                    getArguments(), getDialogManager(), -1, "SEARCH_CAT_TRICKS");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The request code is compared as the literal 4. Only sport-list mode passes the data to
        // the activity and closes it.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            if (sportListAction) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onClose() {
        searchText = null;
        if (searchList != null) {
            // The adapter's receiver is unregistered before the reference is dropped, so nothing
            // keeps calling into a discarded adapter.
            searchList.unregisterReceiver(this);
        }
        searchList = null;
        // Passes true because the list already holds an adapter, and without the reset the search
        // adapter would stay on screen.
        refreshList(true);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sportListAction = getArguments().getBoolean("SPORT_LIST_ACTION", false);
        sportId = getArguments().getLong("sportID", 0L);
        // LIST_STYLE is an ordinal into ListStyle. The default 0 picks the first constant, and an
        // index outside the enum throws ArrayIndexOutOfBoundsException.
        listStyle = ListStyle.values()[getArguments().getInt("LIST_STYLE", 0)];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.catlist_layout, container, false);
        if (sportListAction) {
            layout.findViewById(R.id.attachedTricks).setVisibility(View.VISIBLE);
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the footer gone, onResume skips the pending receiver until refreshList inflates a
        // new footer.
        footerView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels pending requests and unregisters both receivers, and onResume registers
        // them again.
        getDialogManager().cancel();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pendingTricksReceiver);
        if (searchList != null) {
            searchList.unregisterReceiver(this);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke starts a new search, and each search first calls cancel on the
        // presenter.
        search(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (searchText != null && !searchText.equals("")) {
            // The search view lives in the activity's layout and may be absent there, hence the
            // null check.
            SearchView search = (SearchView) getActivity().findViewById(R.id.mainSearchView);
            if (search != null) {
                search.setIconified(false);
                search.setQuery(searchText, false);
            }
        }

        if (footerView != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pendingTricksReceiver,
                    new IntentFilter("com.obretia.ride_allinone.tricks-pending-list"));
            // The pending-list service is started only in category mode. Its broadcast is ignored
            // while a search adapter exists.
            if (searchList == null) {
                getActivity().startService(new Intent(getActivity(), TrickGetPendingListService.class));
            }
        }

        if (searchList != null) {
            searchList.registerReceiver(this);
            // The divider is set again because search results use a different divider from the
            // category style.
            applyDivider();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // May store null, which onViewCreated reads back as no query.
        outState.putString("SEARCH_STRING", searchText);
        if (searchList != null) {
            searchList.saveState(outState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString("SEARCH_STRING");
        }
    }

    @Override
    public void showResult(ResponseType type, String identifier, String result) {
        // ERROR is shown by the base class and then still goes through the checks below. STRING
        // continues, and every other type is dropped.
        if (type == ResponseType.ERROR) {
            super.showResult(type, identifier, result);
        } else if (type != ResponseType.STRING) {
            return;
        }

        if (result == null) {
            return;
        }

        try {
            // Parsed only to check that the result is a JSON array. Anything else is dropped
            // silently.
            new JsonArrayWrapper(result);
        } catch (JSONException e) {
            return;
        }

        // Results with any other identifier are ignored.
        if ("SEARCH_CAT_TRICKS".equals(identifier)) {
            final Map<Category, List<Trick>> results = TrickSyncTask.parseCategoryTricks(result);
            // The search adapter is created once, on the first result that arrives while the view
            // exists; later results only update it. If the view is gone and no adapter exists yet,
            // the result is dropped.
            if (searchList == null && getView() != null) {
                searchList = new TrickListAdapter(this, results, true, sportListAction, savedState, "All tricks", "All tricks");

                applyDivider();
                setListAdapter(searchList);
            } else if (searchList != null) {
                searchList.updateTricks(results);
            }
        }
    }

    @Override
    public void refresh() {
        try {
            // A failed sport lookup only skips the analytics event, and the editor still opens.
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Sport : Add trick",
                    TrickRepository.getSport(sportId).getName());
        } catch (RidersException e) {
            e.printStackTrace();
        }
        Navigator.openNewTrickEditor(getActivity(), this, createTrickBundle());
    }

    /**
     * Logs analytics only for items whose isSelected is false, recording "sport/category" and
     * writing "null" for a missing row. It then opens the category screen with the item's name and
     * id.
     */
    private static void selectCategory(Votable item, Activity activity,
                                       Fragment targetFragment, long sportId) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("difficulty", item.getName());
        if (!item.isSelected()) {
            Sport sport = AppComponent.getComponent().getDaoSession().getSportDao().load(sportId);
            Category category = AppComponent.getComponent().getDaoSession().getCategoryDao().load(item.getId());
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Select category",
                    (sport == null ? "null" : sport.getName()) + "/" +
                            (category == null ? "null" : category.getName()));
        }
        Navigator.openTrickCategory(activity, item.getName(), item.getId(),
                targetFragment, false);
    }

    private static void addPendingTrick(PendingTrick pt,
                                        List<Category> tricks,
                                        long sportId) {
        // A pending trick adds an entry only when it belongs to this sport and suggests a
        // non-empty category name. Id -1 marks the entry as pending.
        if (pt.disciplineId == sportId) {
            if (pt.categorySuggest != null && !"".equals(pt.categorySuggest)) {
                tricks.add(new Category(-1L, pt.categorySuggest, 0L, 0, sportId));
            }
        }
    }

    /**
     * Adds one entry per matching pending trick, then the suggested name if no pending trick
     * carried it. With pending suggestions "Flips" and "Grabs", the argument "Flips" adds two
     * entries and "Spins" adds three. The found check looks at every pending trick, whatever its
     * discipline.
     */
    private void addPendingEntries(List<Category> tricks, String categorySuggest) {
        if (tricks == null) {
            return;
        }

        try {
            boolean found = false;
            // Pending tricks are stored as a JSON array string. A parse error part-way keeps the
            // entries already added and skips the fallback.
            JsonArrayWrapper ja = new JsonArrayWrapper(AppPrefs.getPendingTricks(getActivity()));
            for (int i = 0; i < ja.length(); i++) {
                PendingTrick pt = new PendingTrick(ja.getJSONObject(i));
                addPendingTrick(pt, tricks, sportId);
                if (pt.categorySuggest != null
                        && pt.categorySuggest.equals(categorySuggest)) {
                    found = true;
                }
            }

            if (!found && categorySuggest != null && !"".equals(categorySuggest)) {
                tricks.add(new Category(-1L, categorySuggest, 0L, 0, sportId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshList(boolean resetEntries) {
        // Without a view this is a no-op, so calling it before onCreateView or after onDestroyView
        // changes nothing.
        final ListView listView = getListView();
        if (listView == null) {
            return;
        }

        listView.setBackgroundResource(listStyle.backgroundRes);
        // A dividerRes of 0 means the style has no divider, so the height is set to zero.
        if (listStyle.dividerRes == 0) {
            listView.setDividerHeight(0);
        } else {
            listView.setDivider(AppUtils.getDrawableCompat(getActivity(), listStyle.dividerRes));
        }

        // A CATEGORY_REQUEST target means this list is a picker for a new trick: it adds a
        // create-new footer and pending entries.
        boolean newCategoryEditor = getTargetRequestCode() == Navigator.RequestCode.CATEGORY_REQUEST.ordinal();

        List<Category> categories = null;
        if (!sportListAction) {
            if (newCategoryEditor) {
                categories = TrickRepository.getSportCategories(sportId);
            } else {
                categories = TrickRepository.getSportCategories(sportId);
            }

            if (newCategoryEditor) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // A footer is inflated on each call, but it is attached only while the list has no
                // adapter, which is on the first build of this view.
                footerView = inflater.inflate(R.layout.new_category_list_item, listView, false);
                footerView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // Opens an empty text screen under CATEGORY_REQUEST, with this fragment as
                        // the target.
                        Navigator.openTextScreen(getActivity(),
                                CategoryListFragment.this, "",
                                Navigator.RequestCode.CATEGORY_REQUEST);
                    }
                });

                // The currently chosen category name becomes a pending entry if no pending trick
                // already suggests it.
                CharSequence categorySuggest = getArguments().getString("categoryName");
                addPendingEntries(categories, categorySuggest == null ? null : categorySuggest.toString());
                if (listView.getAdapter() == null) {
                    listView.addFooterView(footerView);
                }
            }
        } else {
            categories = new ArrayList<>();
        }

        // The adapter is set on the first build or on a forced reset, and the search adapter wins
        // when it exists.
        if (listView.getAdapter() == null || resetEntries) {
            if (searchList == null && categoryAdapter == null) {
                // Built only once. Later calls reuse it, so categories computed on those calls are
                // not used.
                categoryAdapter = new CategoryAdapter(categories);
            }
            setListAdapter(searchList != null ? searchList : categoryAdapter);
        }
    }

    /**
     * Swaps the adapter's pending entries: it removes every id -1 item, then appends fresh ones
     * from preferences.
     */
    private void reloadPendingTricks() {
        if (categoryAdapter != null) {
            // Pending entries carry the id -1
            List<Category> pendingCategories = new ArrayList<>();
            for (Category category : categoryAdapter.items) {
                if (category.getId() == -1) {
                    pendingCategories.add(category);
                }
            }

            // Removed in a second pass, because removing inside the for-each over items would
            // throw ConcurrentModificationException.
            for (Category category : pendingCategories) {
                categoryAdapter.items.remove(category);
            }

            Bundle b = getArguments();
            CharSequence categorySuggest = b == null ? null : b.getString("categoryName");
            addPendingEntries(categoryAdapter.items, categorySuggest == null ? null : categorySuggest.toString());
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private void applyDivider() {
        if (!sportListAction) {
            ListView view = getListView();
            if (view != null) {
                view.setDivider(new ColorDrawable(AppUtils.getColorCompat(getActivity(), R.color.wscAlmostBlack)));
                // Five density-independent pixels, truncated to whole pixels, e.g. density 1.5
                // gives 7 px and density 2.0 gives 10 px.
                view.setDividerHeight((int) (5 * getResources().getDisplayMetrics().density));
            }
        }
    }

    private void setListAdapter(BaseAdapter adapter) {
        ListView view = getListView();
        if (view != null) {
            view.setAdapter(adapter);
        }
    }

    private ListView getListView() {
        final View v = getView();
        // Null before onCreateView and after the view is destroyed, which every caller checks for.
        return v == null ? null : (ListView) v.findViewById(R.id.listCats);
    }

    /**
     * Copies the given list, so changing the items field never touches the repository's list.
     */
    private class CategoryAdapter extends BaseAdapter {
        final List<Category> items;
        /**
         * The language is read once when the adapter is created.
         */
        private final String locale = AppPrefs.getAppLanguage(getActivity());

        public CategoryAdapter(List<Category> tricks) {
            super();

            items = tricks == null ? new ArrayList<Category>() : new ArrayList<>(tricks);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All pending entries report id -1.
            return items.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Category category = items.get(position);
            final Fragment fragment = getTargetFragment();

            View view = convertView;
            if (view == null) {
                final LayoutInflater inflater = LayoutInflater.from(getActivity());
                view = inflater.inflate(listStyle.layoutRes, parent, false);
            }

            final TextView text = (TextView) view.findViewById(R.id.term);
            try {
                // Stored categories show their translated name for the locale, while pending ones
                // show their raw name. If the lookup fails, a recycled row keeps its old text.
                text.setText(category.getId() != -1 ?
                        TrickRepository.getCategoryName(category.getId(), locale) : category.getName());
            } catch (RidersException e) {
                e.printStackTrace();
            }

            // WHITE_BROWSE_TRICKS shows the trick count. BLACK_NEW_TRICK highlights the current
            // choice, matching stored rows by categoryID (e.g. 7 matches id 7) and pending rows by
            // categoryName.
            if (listStyle == ListStyle.WHITE_BROWSE_TRICKS) {
                ((TextView) view.findViewById(R.id.trickCount)).setText(Integer.toString(category.getTrickCount()));
            } else if (listStyle == ListStyle.BLACK_NEW_TRICK) {
                Bundle args = CategoryListFragment.this.getArguments();
                if (args != null &&
                        ((category.getId() != -1 && args.getLong("categoryID") == category.getId()) || (category.getId() == -1 && category.getName().equals(args.getString("categoryName"))))) {
                    view.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                    AppUtils.setTextColorRes(text, android.R.color.white);
                } else {
                    view.findViewById(R.id.selected).setVisibility(View.GONE);
                    AppUtils.setTextColorRes(text, R.color.tipAddMainTextColor);
                }
            }

            view.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(final View v) {
                    // Under a CATEGORY_REQUEST target the tap returns the id and name to that
                    // fragment and goes back. Otherwise it opens the category's trick screen.
                    if (fragment != null &&
                            getTargetRequestCode() == Navigator.RequestCode.CATEGORY_REQUEST.ordinal()) {
                        if (fragment instanceof StateRestorer) {
                            Bundle b = new Bundle();
                            b.putLong("categoryID", category.getId());
                            b.putString("categoryName", category.getName());
                            ((StateRestorer) fragment).restoreState(b);
                        }
                        getActivity().onBackPressed();
                    } else {
                        try {
                            // The item from wrapTrick reports isSelected false, so selectCategory
                            // logs the tap.
                            Votable item = wrapTrick(TrickRepository.getCategoryTranslation(category.getId(), locale));
                            selectCategory(item, getActivity(), CategoryListFragment.this, sportId);
                        } catch (RidersException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Wraps a CategoryTranslation as a Votable. The id is the category id, and isSelected is
     * always false.
     */
    public static Votable wrapTrick(final CategoryTranslation category) {
        return new Votable() {

            @Override
            public Object getPayload() {
                return category;
            }

            @Override
            public long getId() {
                return category.getCategoryId();
            }

            @Override
            public String getName() {
                return category.getName();
            }

            @Override
            public boolean isSelected() {
                return false;
            }
        };
    }

    /**
     * Wraps a TrickTranslation as a Votable. The id is the trick id, and isSelected is always
     * true, so selectCategory skips analytics for it.
     */
    public static Votable wrapCategory(final TrickTranslation category) {
        return new Votable() {

            @Override
            public Object getPayload() {
                return category;
            }

            @Override
            public long getId() {
                return category.getTrickId();
            }

            @Override
            public String getName() {
                return category.getName();
            }

            @Override
            public boolean isSelected() {
                return true;
            }
        };
    }

    /**
     * Registered in onResume only while a footer exists. It rebuilds the pending entries only
     * while no search adapter is shown.
     */
    private BroadcastReceiver pendingTricksReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (searchList == null) {
                reloadPendingTricks();
            }
        }
    };
}
