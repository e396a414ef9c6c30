/*
 * Shows a paged list of tips for either one trick or one user, chosen by the "IS_TRICK" argument,
 * with "trickID" as the id in both cases. A ListDataController owns the records and drives paging
 * through loadPage, which sends "TRICK_GET_TIPS" requests through the presenter. showResult routes
 * each reply by key to handleTipsResponse, which parses a page with parseTipPage and hands it to
 * the controller, and the inner adapter reads straight from the controller's records. Two local
 * broadcast receivers, registered in onResume and unregistered in onPause, and the activity's id
 * list can trigger resetTipPager, which cancels the pending request and restarts paging. Saved
 * state is replayed through reloadTips when the fragment is recreated.
 */
package app.tips;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import addmedia.BaseFragment2;
import addmedia.StateRestorer;

import app.progress.Dismissible;
import app.progress.ExplorerView;

import app.trick.TipsListener;
import app.trick.TrickDetailFragment;
import app.trick.TrickFragment;

import requests.ApiUrls;
import requests.ResponseType;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.service.ProfileTipListUpdateService;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.Tip;

import app.prefs.CommentsStore;
import app.prefs.DebouncedClickListener;
import app.prefs.ListDataController;
import app.prefs.ListDataController.DataSource;
import app.prefs.ListDataController.ListTargets;
import app.prefs.ListDataController.PageResult;

import app.prefs.TrickRepository;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class TipListFragment extends BaseFragment2 implements
        DataSource<Tip>, Dismissible, TipsListener, StateRestorer {
    
	/**
	 * Null until reloadTips runs from onActivityCreated; the adapter reports no rows while it is
	 * null.
	 */
	private ListDataController<Tip> tipPager;
	private TipListAdapter tipAdapter;
	/**
	 * Read from the "trickID" argument, but for profile lists it is sent to the update service as
	 * "USER_ID", so it holds a user id there.
	 */
	private long trickId;
	/**
	 * Kept from onCreate so reloadTips can rebuild the controller from saved state once.
	 */
	private Bundle savedBundle;
	private BroadcastReceiver commentCountReceiver;
	private BroadcastReceiver tipsUpdateReceiver;
	/**
	 * Set by restoreState, saved in onSaveInstanceState, and consumed in onResume to force one
	 * reset.
	 */
	private boolean needsReload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedBundle = savedInstanceState;
		trickId = getArguments().getLong("trickID");
		if (savedInstanceState != null) {
			needsReload = savedInstanceState.getBoolean("NEED_RELOAD");
		}
	}

	/**
	 * With a saved bundle that still holds records, rebuilds the controller from it and passes the
	 * records to setData; otherwise it creates an empty controller. Existing list children are
	 * removed first so stale rows do not remain on screen.
	 */
	private void reloadTips() {
		if (savedBundle != null) {
			ListView listView = getListView();
			listView.removeViews(0, listView.getChildCount());
			if (ListDataController.lacksSavedRecords(savedBundle)) {
				loadTipPager();
			} else {
				ExplorerView activity = (ExplorerView) getActivity();
				tipPager = new ListDataController<Tip>(savedBundle,
                        this, new CommentsStore(), getActivity(),
                        activity.getContentView(), activity.getFooterView(), activity.getHeaderView());
				if (tipPager.getRecords() != null && tipPager.getRecords().size() > 0) {
					setData(tipPager.getRecords());
				}
			}
			// Cleared so the saved state is applied only once; any later reload starts from an
			// empty controller.
			savedBundle = null;
		} else {
			loadTipPager();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These guards keep a repeated call from replacing an adapter or controller that already
		// exists.
		if (tipAdapter == null) {
			tipAdapter = new TipListAdapter();
			setListAdapter(tipAdapter);
		}
		if (tipPager == null) {
			reloadTips();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = getListView();
		// Only trick lists get the add-tip footer row; profile lists have none.
		if (getArguments().getBoolean("IS_TRICK")) {
			listView.addFooterView(createFooterView(listView));
		}
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(getResources().getDimensionPixelSize(
				R.dimen.tipViewsMargin));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setFooterDividersEnabled(false);

		commentCountReceiver = TrickDetailFragment.createStatsReceiver(view,
                trickId, this);
		// Resets the pager when the broadcast list is longer than the loaded records (3 loaded, 5
		// broadcast), when a tip with a matching id has different content, or when no list arrives
		// while records are shown.
		tipsUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts that arrive after the view or activity is gone are ignored, because
				// the title update and the reset both use them.
				if (TipListFragment.this.getView() != null
						&& getActivity() != null) {
					ArrayList<Tip> tips = intent
							.getParcelableArrayListExtra("com.obretia.ride_allinone.update-profile-tips");
					int count = intent.getIntExtra("TIPS_COUNT", 0);
					updateTipCountTitle(count);
					if (tips != null) {
						if (tipPager != null && ((tipPager.getRecords() == null && tips.size() > 0)
								|| (tipPager.getRecords() != null && tipPager.getRecords().size() < tips.size()))) {
							resetTipPager();
							return;
						}
						// The nested scan stops at the first broadcast tip whose id matches a
						// loaded tip but whose content differs.
						boolean drop = false;
						if (tipPager != null) {
							for (Tip t : tips) {
								for(Tip t_ : tipPager.getRecords()) {
									if(t_.id == t.id && !t_.isContentEqual(t)) {
										drop = true;
										break;
									}
								}
								if (drop) {
									break;
								}
							}
						}

						if (drop) {
							resetTipPager();
						}
					} else if (tipPager != null && tipPager.getRecords() != null
							&& tipPager.getRecords().size() > 0) {
						resetTipPager();
					}
				}
			}
		};

	}

	private View createFooterView(ListView listView) {
		// Inflated against the list without attaching it; addFooterView attaches it. A click logs
		// the "Bottom" label, while dismiss logs "Top" for the same action.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.trick_question_list_footer, listView, false);
		((TextView) view.findViewById(R.id.footerText)).setText(R.string.addTip);
		view.findViewById(R.id.footerIcon).setVisibility(View.GONE);
		view.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onClicked(View v) {
				Analytics.trackEvent(AnalyticsCategory.TRICKS, "Add tip : Type", "Tip list : Bottom");
				openTipUpload();
			}
		});
		return view;
	}

	@Override
	public void onPause() {
		// Detaching here lets onResume reattach the controller to the activity's current views
		// through restore.
		if (tipPager != null) {
			tipPager.detach();
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commentCountReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tipsUpdateReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		ExplorerView activity = (ExplorerView) getActivity();
		if (tipPager != null) {
			tipPager.restore(this, getActivity(), activity.getContentView(),
                    activity.getFooterView(), activity.getHeaderView());
		}

		// If any id from the activity's getIds equals the trickId of a loaded tip, the list is
		// reset. For example, ids [7] and a loaded tip with trickId 7 cause a reset.
		boolean needDrop = false;
		for (long ideaId : ((ExplorerView) getActivity()).getIds()) {
			if (tipPager != null && tipPager.getRecords() != null) {
				for (Tip tip : tipPager.getRecords()) {
					if (tip.trickId == ideaId) {
						needDrop = true;
						break;
					}
				}
			}
		}
		if (needDrop || needsReload) {
			needsReload = false;
			resetTipPager();
		}
		
		// Registered on every resume and unregistered on every pause, so each receiver is
		// registered only while the fragment is resumed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commentCountReceiver,
				new IntentFilter("com.obretia.ride_allinone.comment-trick-count"));
		
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tipsUpdateReceiver,
				new IntentFilter("com.obretia.ride_allinone.update-profile-tips"));

		// Each resume asks for fresh data: trick info for trick lists, or
		// ProfileTipListUpdateService with the user id for profile lists.
		if (getArguments().getBoolean("IS_TRICK")) {
			TrickDetailFragment.startTrickInfoService(getActivity(), trickId);
		} else {
			getActivity().startService(
					new Intent(getActivity(),
							ProfileTipListUpdateService.class).putExtra(
							"USER_ID", trickId));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tipPager != null) {
			tipPager.saveState(outState);
		}
		// Saving the flag lets a pending reload survive recreation.
		outState.putBoolean("NEED_RELOAD", needsReload);
	}

	private void loadTipPager() {
		ExplorerView activity = (ExplorerView) getActivity();
		// Starts empty, with "ID" as both keys; loadPage turns "ID" into the first-page URL.
		tipPager = new ListDataController<Tip>(this,
                new ArrayList<Tip>(), getString(R.string.noData),
                "ID", "ID", getActivity(), new CommentsStore(),
                false, false, activity.getContentView(),
                activity.getFooterView(), activity.getHeaderView());
	}

	@Override
	public boolean isAllowed(String key) {
		// isLoadingEnabled returns the opposite answer for these same two keys.
		return "TRICK_POST_TIP".equals(key) || "DELETE_COMMENT".equals(key);
	}

	public static PageResult<Tip> parseTipPage(JsonObjectWrapper json) throws JSONException {
		PageResult<Tip> result = new PageResult<Tip>();
		// An empty "next" marks the last page; a missing one is left to optNullableString and is not
		// treated as the end here.
		String nextUrl = result.forwardKey = json.optNullableString("next");
		result.backwardKey = "ID";
		// A missing "results" array yields an empty list rather than null, so callers can check
		// items.size() safely.
		result.endReached = "".equals(nextUrl);
        JsonArrayWrapper array = json.optJSONArray("results");
        List<Tip> items = new ArrayList<Tip>();
        if (array != null) {
            items.addAll(Arrays.asList(Tip.fromJsonArray(array)));
        }
        result.items = items;
        return result;
	}

	/**
	 * Left empty; the list gets its adapter in onActivityCreated, and the controller reaches it
	 * through getTargets.
	 */
	@Override
	public void setAdapter(ListAdapter listAdapter) {
	}

	@Override
	public void loadPage(String nextUrl, boolean topPage) {
        // A null key requests nothing. "ID" or "" becomes the first-page URL; for example, trickId
        // 42 on a trick list gives base/tricks/42/tips. Any other key is used as the URL itself,
        // such as a previous page's "next".
        if (nextUrl != null) {
        	if ("ID".equals(nextUrl) || "".equals(nextUrl)) {
        		nextUrl = ApiUrls.baseUriBuilder().appendPath(getArguments().getBoolean("IS_TRICK") ? "tricks" : "users").appendPath(Long.toString(trickId)).appendPath("tips").toString();
        	}
            getPresenter().requestGet("TRICK_GET_TIPS", nextUrl);
        }
	}

	@Override
	public boolean isLoading() {
		// Reports a tip fetch as in flight only while the presenter's current handler id is
		// "TRICK_GET_TIPS".
		return "TRICK_GET_TIPS".equals(getPresenter().getHandlerId());
	}

	@Override
	public void onTipsReceived(int count, String tipsInfoUrl, int ideasCount, String ideasInfoUrl,
							   int trickidsCount, String trickidsInfoUrl, Tip[] tipsArray, int tipsCount,
							   String trickTitle, String trickStartUrl) {
		// Only tipsCount is used; the other counts, URLs and tips are ignored.
		updateTipCountTitle(tipsCount);
	}

	@Override
	protected ScreenName createTracker() {
		return getArguments().getBoolean("IS_TRICK") ?
				ScreenName.TIP_LIST : ScreenName.PROFILE_TIP_LIST;
	}

	private void openTipUpload() {
		try {
			// If the translation lookup throws, the exception is printed and the user stays on the
			// list.
			Navigator.openAddTip(getActivity(), this, TrickRepository.getTranslation(trickId, getActivity()), 1);
		} catch (RidersException e) {
			e.printStackTrace();
		}
	}

	@Override
    public boolean isLoadingEnabled(String key) {
        return !"TRICK_POST_TIP".equals(key) && !"DELETE_COMMENT".equals(key);
    }
	
	/**
	 * Every error shows a toast, but only a page-fetch error puts the controller into its
	 * network-error state.
	 */
	public void showError(String message, String key) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		if ("TRICK_GET_TIPS".equals(key)) {
			tipPager.setError(getString(R.string.networkError));
		}
	}

	/**
	 * Post-tip, delete-tip and delete-comment replies ignore the response body: the activity
	 * removes this id and paging restarts. Any other key is parsed as a page, whose "count"
	 * updates the title.
	 */
	private void handleTipsResponse(String key, String response) {
        if ("TRICK_POST_TIP".equals(key)
                || "TRICK_DELETE_TIP".equals(key) || "DELETE_COMMENT".equals(key)) {
            //reload tip list
        	((ExplorerView) getActivity()).removeById(trickId);
            resetTipPager();
            return;
        }
		try {
			JsonObjectWrapper json = new JsonObjectWrapper(response);
			updateTipCountTitle(json.optInt("count"));
			PageResult<Tip> result = parseTipPage(json);
			tipPager.applyPage(result);
	        // The adapter is notified only when the page brought items.
	        if (result.items.size() > 0) {
	        	tipAdapter.notifyDataSetChanged();
	        	getListView().invalidateViews();
	        }
		} catch (JSONException e) {
			Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
            if ("TRICK_GET_TIPS".equals(key)) {
    			tipPager.setError(getString(R.string.networkError));
    		}
			e.printStackTrace();
		}  
	}

	/**
	 * Cancelling first keeps a page from an older request from arriving after the reset. The
	 * controller then gets a synthetic page with keys "ID" and neither end reached, which loadPage
	 * maps back to the first-page URL.
	 */
	private void resetTipPager() {
        getPresenter().cancel();
        PageResult<Tip> result = new PageResult<Tip>();
        result.forwardKey = "ID";
        result.backwardKey = "ID";
        result.endReached = false;
        result.topReached = false;
        tipPager.onPageLoaded(result);
        tipAdapter.notifyDataSetChanged();
	}

	@Override
	public void showResult(ResponseType type, String key, String result) {
		if (type == ResponseType.ERROR) {
			showError(result, key);
		} else if (type != ResponseType.STRING) {
			return;
		}
		if (result == null) {
			return;
		}

		JsonObjectWrapper json;
		try {
			json = new JsonObjectWrapper(result);
		} catch (JSONException e1) {
			return;
		}

		try {
			int status = json.getInt("RESPONSE_STATUS");
			String response = json.getText("RESPONSE_TEXT");
			if ("TRICK_GET_TIPS".equals(key)) {
				if (status == HttpURLConnection.HTTP_OK) {
					handleTipsResponse(key, response);
				} else {
					showError(getString(R.string.networkError), key);
				}
			} else if ("TRICK_POST_TIP".equals(key) ) {
				// Posting accepts 200 or 201; any other status is shown with the number appended,
				// for example "network error 500".
				if (status == HttpURLConnection.HTTP_OK
                        || status == HttpURLConnection.HTTP_CREATED) {
                    Toast.makeText(getActivity(), new StringBuilder(getString(R.string.done)), Toast.LENGTH_LONG).show();
					handleTipsResponse(key, response);
				} else {
					Toast.makeText(getActivity(),
							new StringBuilder(getString(R.string.networkError)).append(' ').append(status).toString(),
							Toast.LENGTH_LONG).show();
				}
			} else if ("DELETE_COMMENT".equals(key) ) {
				// Deletion counts as done only on 204; other statuses produce no message.
				if (status == HttpURLConnection.HTTP_NO_CONTENT) {
                    Toast.makeText(getActivity(), new StringBuilder(getString(R.string.done)), Toast.LENGTH_LONG).show();
					handleTipsResponse(key, response);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
			if ("TRICK_GET_TIPS".equals(key)) {	
				tipPager.setError(getString(R.string.networkError));
			}
			getActivity().onBackPressed();
		}
	}

	/**
	 * Reads the controller's records on every call, so there is no copy to keep in sync; callers
	 * only need to call notifyDataSetChanged.
	 */
	private class TipListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tipPager == null ? 0 : tipPager.getRecords().size();
		}

		@Override
		public Object getItem(int position) {
			return tipPager == null ? null : tipPager.getRecords().get(position);
		}

		@Override
		public long getItemId(int position) {
			return  tipPager == null ? 0 : ((Tip) tipPager.getRecords().get(position)).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Tip data = (Tip) tipPager.getRecords().get(position);
			return TrickFragment.createTipView(data,
					convertView, TipListFragment.this, parent, getArguments().getBoolean("IS_TRICK"), trickId);
		}

	}

	@Override
	public void onEmpty() {
		// do nothing

	}

	@Override
	public void setData(List<Tip> recoveredRecords) {
		// do nothing
	}

	@Override
	public void dismiss() {
		Analytics.trackEvent(AnalyticsCategory.TRICKS, "Add tip : Type", "Tip list : Top");
		openTipUpload();
	}

	@Override
	public ListTargets getTargets() {
		return new ListTargets(getListView(), tipAdapter);
	}

	@Override
	public void restoreState(Bundle savedState) {
		// Only the presence of "ADDED_SUCCESSFULLY" matters, not its value; the reload itself
		// happens in the next onResume.
		if (savedState != null && savedState.containsKey("ADDED_SUCCESSFULLY")) {
			needsReload = true;
		}
	}

	/**
	 * Writes the plural tip count into the activity's small title view, using count both to pick
	 * the plural form and as the format argument. It is skipped when the fragment is detached or
	 * has no view.
	 */
	private void updateTipCountTitle(int count) {
		Activity activity = getActivity();
		if(activity != null && TipListFragment.this.getView() != null) {
			TextView tv = (TextView) activity.findViewById(R.id.abTitleSmallText);
			if(tv != null) {
				tv.setText(getActivity().getResources().getQuantityString(R.plurals.tipsPlurals, count, count));
			}
		}
	}

}
