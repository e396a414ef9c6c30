/*
 * Shows the tricks of one category, or the sub-tricks of one hub, as a list, and swaps in server
 * search results while a search is active. onCreate reads the arguments and resolves the hub and
 * category. loadTricks builds the shared translation list and installs an adapter. search sends a
 * request tagged SEARCH_TRICKS. showResult turns the reply into a TrickListAdapter that replaces
 * the plain TrickAdapter until onClose restores it. onPause and onResume unregister and
 * re-register both adapters with the fragment, and the saved search string is re-submitted on
 * resume.
 */
package app.trick;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.SubTrickDao;
import com.obretia.ride_allinone.model.TrickDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import actions.ItemClickListener;
import android.widget.BaseAdapter;
import app.tricks.BaseTrickAdapter;
import app.tricks.TrickListAdapter;
import addmedia.BaseFragment2;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import app.databinding.font.Category;
import app.databinding.font.SubTrick;
import app.databinding.font.Trick;
import app.databinding.font.TrickTranslation;
import app.explore.DetailsAdapter;
import requests.ResponseType;
import app.prefs.AppComponent;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.progress.Refreshable;
import app.prefs.TrickRepository;
import sync.TrickSyncTask;

public class TrickListFragment extends BaseFragment2 implements SearchView.OnCloseListener,
    SearchView.OnQueryTextListener, Refreshable {

  /**
   * Translations in display order, read by TrickAdapter and onTrickClicked; in hub mode list index
   * i is shown at row i + 1.
   */
  private List<TrickTranslation> tricks;
  private TrickAdapter adapter;
  private String searchString;
  /**
   * Instance state from onActivityCreated, handed to both adapters when they are created so they
   * can restore their own state.
   */
  private Bundle savedState;
  /**
   * Non-null while search results are shown; when set it is preferred over the plain adapter.
   */
  private TrickListAdapter searchAdapter;
  private boolean isHub;
  private Trick hub;
  /**
   * In hub mode this is the hub trick's category, otherwise the categoryID argument; search and
   * refresh use it.
   */
  private long categoryId;

  /**
   * Drops the plain adapter so search results can replace it; a later loadTricks with no search
   * adapter creates a new one.
   */
  private void detachAdapter() {
    if (adapter != null) {
      adapter.unregisterReceiver(this);
      adapter = null;
    }
  }

  /**
   * Rebuilds tricks from the database; searchClosed forces the plain adapter back in even when an
   * adapter is already set.
   */
  private void loadTricks(boolean searchClosed) {
    ListView lv = getListView();

    // The list view may not exist yet, in which case nothing is loaded.
    if (lv == null)
      return;

    // In hub mode this argument holds the hub trick's id, not a category id, and is matched
    // against HubId below.
    long catId = getArguments().getLong("categoryID", 0);

    List<Trick> tr;

    // Category mode lists only top-level tricks, ordered by Seq and then by Slug for equal Seq.
    if (!isHub) {
      tr = AppComponent.getComponent().getDaoSession().getTrickDao().queryBuilder()
          .where(TrickDao.Properties.CategoryId.eq(catId))
          .where(TrickDao.Properties.IsSubtrick.eq(false))
          .orderAsc(TrickDao.Properties.Seq, TrickDao.Properties.Slug)
          .list();
    } else {
      List<SubTrick> subtricks = AppComponent.getComponent().getDaoSession().getSubTrickDao().queryBuilder()
          .where(SubTrickDao.Properties.HubId.eq(catId))
          .orderAsc(SubTrickDao.Properties.Seq)
          .list();

      // Sub-trick rows whose trick cannot be resolved are skipped, so tr may be shorter than
      // subtricks.
      tr = new ArrayList<>(subtricks != null ? subtricks.size() : 0);
      if (subtricks != null) {
        for (SubTrick subtrick : subtricks) {
          Trick t = subtrick.getTrick();
          if (t != null)
            tr.add(t);
        }
      }
    }

    tricks = new ArrayList<>();

    String lang = AppPrefs.getAppLanguage(getActivity());
    // A trick whose translation fails to load is logged and left out, so tricks can hold fewer
    // entries than tr.
    for (Trick t : tr) {
      try {
        TrickTranslation tt = TrickRepository.getTranslation(t.getId(), lang);
        tricks.add(tt);
      } catch (RidersException e) {
        e.printStackTrace();
      }
    }

    // Otherwise the current adapter stays; TrickAdapter reads the tricks field directly, so it
    // sees the new list once it is notified.
    if (getListAdapter() == null || searchClosed) {

      if (searchAdapter == null) {
        if (adapter == null)
          adapter = new TrickAdapter();
      }

      BaseAdapter a = searchAdapter != null
          ? searchAdapter
          : adapter;

      setListAdapter(a);
    }

    lv.setOnItemClickListener((parent, view, position, id) -> onTrickClicked(parent, view, position, id));
    lv.setBackgroundColor(AppUtils.getColorCompat(getActivity(), R.color.wscAlmostBlack));
    lv.setDivider(new ColorDrawable(AppUtils.getColorCompat(getActivity(), R.color.wscAlmostBlack)));
    // The cast applies to density before the multiply, e.g. density 2.75 gives 2 * 5 = 10 px.
    lv.setDividerHeight((int) getResources().getDisplayMetrics().density * 5);
  }

  @Override protected ScreenName createTracker() {
    return isHub ? ScreenName.HUB : ScreenName.CATEGORY;
  }

  /**
   * Carries the current search text and category into the new-trick editor opened by refresh.
   */
  public Bundle buildArguments() {
    Bundle b = new Bundle();
    b.putString("TRICK_NAME", searchString);
    b.putLong("categoryID", categoryId);
    return b;
  }

  @Override public boolean isAllowed(String action) {
    return false;
  }

  /**
   * An empty query closes the search only when one was active, so repeated empty input does
   * nothing; otherwise the query is stored and sent, with the hub id in hub mode or -1 in category
   * mode.
   */
  public void search(String a) {
    if (a == null || a.isEmpty()) {
      if (searchString == null || searchString.isEmpty())
        return;

      onClose();
      return;
    }

    searchString = a;

    CategoryListFragment.searchTricksInHub(a, getArguments(), getPresenter(), categoryId,
        "SEARCH_TRICKS", isHub
            ? hub.getId() : -1);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Kept for the adapters, which are created later with this state.
    savedState = savedInstanceState;

    if (savedInstanceState != null) {
      searchString = savedInstanceState.getString("SEARCH_STRING");
    }

    loadTricks(false);
  }

  /**
   * The search adapter is unregistered before it is dropped, then loadTricks(true) reinstalls the
   * plain adapter.
   */
  @Override
  public boolean onClose() {
    searchString = null;
    if (searchAdapter != null)
      searchAdapter.unregisterReceiver(this);
    searchAdapter = null;
    loadTricks(true);
    return true;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // IS_HUB decides whether categoryID names a hub trick or a category.
    isHub = getArguments().getBoolean("IS_HUB");

    long catId = getArguments().getLong("categoryID", 0);

    // If the hub cannot be loaded, a not-found message is shown and the activity goes back; hub
    // then stays null.
    if (isHub) {
      try {
        hub = TrickRepository.getTrick(catId);
        this.categoryId = hub.getCategoryId();
      } catch (RidersException e) {
        e.printStackTrace();
        AppUtils.showTrickNotFound(getActivity());
        getActivity().onBackPressed();
      }
    } else
      categoryId = catId;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.tricks_list, container, false);
  }

  @Override public void onPause() {
    super.onPause();
    // Pending presenter requests are cancelled and both adapters unregistered; onResume registers
    // them again.
    getPresenter().cancel();
    if (adapter != null)
      adapter.unregisterReceiver(this);

    if (searchAdapter != null)
      searchAdapter.unregisterReceiver(this);
  }

  @Override public boolean onQueryTextChange(String arg0) {
    search(arg0);
    return true;
  }

  @Override public boolean onQueryTextSubmit(String arg0) {
    search(arg0);
    return true;
  }

  @Override public void onResume() {
    super.onResume();

    // A restored search is pushed back into the activity's search view and submitted again.
    if (searchString != null && !searchString.isEmpty()) {
      SearchView searchView =
          (SearchView) getActivity().findViewById(R.id.mainSearchView);
      if (searchView != null)
        searchView.setQuery(searchString, true);
    }

    if (adapter != null) {
      adapter.registerReceiver(this);
      // Redraws the plain list with whatever tricks currently holds.
      adapter.notifyDataSetChanged();
    }

    if (searchAdapter != null) {
      searchAdapter.registerReceiver(this);
    }
  }

  @Override public void onSaveInstanceState(Bundle bOut) {
    super.onSaveInstanceState(bOut);
    if (searchAdapter != null)
      searchAdapter.saveState(bOut);

    if (adapter != null)
      adapter.saveState(bOut);
  }

  /**
   * Errors go to the base handler and then pass through the same checks; any other non-string
   * response is ignored.
   */
  @Override
  public void showResult(ResponseType response, String tag, String result) {
    if (response == ResponseType.ERROR) {
      super.showResult(response, tag, result);
    } else if (response != ResponseType.STRING)
      return;

    if (result == null)
      return;

    try {
      // Parsing is only a check: a reply that is not a JSON array is dropped.
      new JsonArrayWrapper(result);
    } catch (JSONException e) {
      return;
    }

    if ("SEARCH_TRICKS".equals(tag)) {
      Map<Category, List<Trick>> categories = TrickSyncTask.parseCategoryTricks(result);
      // The first search reply creates and installs the search adapter; later replies update it in
      // place.
      detachAdapter();

      if (searchAdapter == null)
        setListAdapter(searchAdapter = new TrickListAdapter(this, categories, false, false, savedState,
            isHub ? "Hub" : "Category", "Category"));
      else
        searchAdapter.updateTricks(categories);
    }
  }

  /**
   * In hub mode row 0 is the hub summary and row r shows tricks[r - 1]; otherwise rows map one to
   * one.
   */
  private class TrickAdapter extends BaseTrickAdapter {

    public TrickAdapter() {
      super(savedState, TrickListFragment.this, false);
    }

    @Override public int getCount() {
      // E.g. a hub with 3 sub-tricks has 4 rows.
      return isHub ? tricks.size() + 1 : tricks.size();
    }

    @Override public Object getItem(int i) {
      if (isHub)
        i--;
      // The hub summary row has no item (null) and id 0.
      return i < 0 ? null : tricks.get(i);
    }

    @Override public long getItemId(int i) {
      if (isHub) {
        i--;
      }

      return i < 0 ? 0 : tricks.get(i).getId();
    }

    // In a hub the first row shows the hub's summary
    @Override public int getItemViewType(int position) {
      if (isHub && position == 0)
        return 1;

      return 0;
    }

    @Override public View getView(int position, View view, ViewGroup viewgroup) {

      if (getItemViewType(position) == 1) {
        if (view == null)
          view = LayoutInflater.from(getActivity()).inflate(R.layout.trick_hub_item, viewgroup,
              false);

        TextView tv = (TextView) view;
        try {
          String summary =
              TrickRepository.getTranslation(hub.getId(), getActivity())
                  .getSummary();
          tv.setText(summary);

          // With an empty summary both padding and height become 0, so the summary row collapses.
          int p =
              (summary == null || summary.isEmpty())
                  ? 0
                  : getResources().getDimensionPixelSize(R.dimen.trickItemPadding);

          if (summary == null || summary.isEmpty())
            ((TextView) view).setHeight(0);

          tv.setPadding(p, p, p, p);
        } catch (RidersException e) {
          e.printStackTrace();
        }
        return view;
      }

      // Shift from row position to index in tricks.
      if (isHub)
        position--;

      if (view == null) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.ext_trick_item, viewgroup, false);
      }

      TrickTranslation g = tricks.get(position);

      bindTrick(view, g, TrickListFragment.this);

      return view;
    }

    /**
     * Two view types keep a recycled summary view from being reused for a trick row.
     */
    @Override public int getViewTypeCount() {
      return isHub ? 2 : 1;
    }
  }

  private void onTrickClicked(AdapterView av, View v, int position, long id) {

    // Skip the hub's summary row
    if (isHub)
      position--;

    // A negative position means the hub summary row was tapped, which opens nothing.
    if (position < 0)
      return;

    TrickTranslation subtrickHLevel = tricks.get(position);
    openTrick(getActivity(), CategoryListFragment.wrapCategory(subtrickHLevel), this, null, null,
        null, null, isHub ? "Hub" : "Category", "Category");
  }

  /**
   * When the activity's intent has SPORT_LIST_ACTION set, shows the add-trick marker in rootView
   * and adds trick views. Otherwise it loads the trick by id and opens a category page for premium
   * tricks or a trick page for the rest, logging analytics either way.
   */
  public static void openTrick(Activity caller, Votable j, Fragment fragment, View rootView,
      RelativeLayout tricks, List<Long> tricksList, ItemClickListener clickListener,
      String sourcePage, String hubTestSource) {
    if (caller.getIntent().getBooleanExtra("SPORT_LIST_ACTION", false)) {
      View v = rootView.findViewById(R.id.addTrickMarker);
      v.setVisibility(View.VISIBLE);
      DetailsAdapter.addTrickViews(tricks, tricksList, 0, 0, 0, clickListener);
    } else {
      Trick trick = AppComponent.getComponent().getDaoSession().getTrickDao().load(j.getId());
      if (trick.getPremium()) {
        Analytics.trackEvent(AnalyticsCategory.TRICKS,
            "Select hub", Analytics.formatTrick(trick));
        Analytics.trackEvent(AnalyticsCategory.TRICKS,
            "Select hub : Type", hubTestSource);
        Navigator.openTrickCategory(caller, j.getName(), trick.getId(), fragment, true);
      } else {
        Analytics.trackEvent(AnalyticsCategory.TRICKS,
            "Select trick", Analytics.formatTrick(trick));
        Navigator.openTrickPage(caller, j.getName(), trick.getId(), fragment, sourcePage);
      }
    }
  }

  @Override public void refresh() {
    // A failed category lookup only skips the analytics event; the editor still opens.
    try {
      Analytics.trackEvent(AnalyticsCategory.TRICKS,
          "Category : Add trick", TrickRepository.getCategory(categoryId).getName());
    } catch (RidersException e) {
      e.printStackTrace();
    }
    Navigator.openNewTrickEditor(getActivity(), this, buildArguments());
  }
}
