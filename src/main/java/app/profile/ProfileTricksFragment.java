/*
 * Lists a user's trick-learning statistics per sport, each row holding per-category progress bars.
 * onResume calls loadPage, which turns the "ID" or empty key into the user's study_progress URL
 * and issues a "GET_USER_STATS" request through the presenter. showResult sends the reply to
 * parseStatistics, which fills a ListDataController and then issues a "RETREIVE_USER" request to
 * refresh the user and the title's trick count. The adapter reads its rows straight from the
 * loader's records rather than keeping its own list. The raw reply is kept in lastResponse and in
 * the saved instance state, so an identical reply later is applied as an empty page instead of
 * being parsed again.
 */
package app.profile;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import addmedia.BaseFragment2;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import requests.ApiUrls;
import requests.ResponseType;
import app.databinding.font.TrickTranslation;
import app.prefs.AppUtils;
import app.prefs.CommentsStore;
import app.prefs.DebouncedClickListener;
import app.prefs.ListDataController;
import app.progress.ExplorerView;
import app.prefs.TrickRepository;
import app.trick.DifficultyLevel;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.ExtendedUser;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.ProfileTricksStatistics;
import com.obretia.ride_allinone.model.User;
import com.obretia.ride_allinone.view.RoundedProgressBar;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ProfileTricksFragment extends BaseFragment2 implements ListDataController.DataSource<ProfileTricksStatistics> {
	/**
	 * Holds the records the adapter shows; null until loadData runs from onActivityCreated.
	 */
	private ListDataController<ProfileTricksStatistics> loader;
	/**
	 * Kept from onCreate until loadData uses it, then cleared so saved records are restored only
	 * once.
	 */
	private Bundle savedState;
	private TextView titleText;
	private User user;
	private TricksStatsAdapter adapter;
	/**
	 * Last statistics body that was parsed; compared with each new reply in parseStatistics.
	 */
	private String lastResponse;

	@Override
	protected ScreenName createTracker() {
		return ScreenName.PROFILE_SPORTS;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Activity activity = getActivity();
		titleText = (TextView) activity.findViewById(R.id.abTitleSmallText);
		final ListView listView = getListView();
		if (listView.getAdapter() == null || adapter == null) setListAdapter(adapter = new TricksStatsAdapter());
		// The loader is built only once; later activity re-creations of the same instance keep the
		// existing one.
		if (loader == null) loadData();
	}

	private void loadData() {
		if (savedState != null) {
			final ListView listView = getListView();
			// Clears rows left in the list before rebuilding it from the saved state.
			listView.removeViews(0, listView.getChildCount());
			// When no records were saved, the loader is built empty and the data is loaded again
			// from the server.
			if (ListDataController.lacksSavedRecords(savedState)) setupEmptyLoader();
			else {
				final ExplorerView activity = (ExplorerView) getActivity();
				loader = new ListDataController<>(savedState, this, new CommentsStore(), getActivity(), activity.getContentView(), activity.getFooterView(), activity.getHeaderView());
				if (loader.getRecords() != null && loader.getRecords().size() > 0) setData(loader.getRecords());
			}
			savedState = null;
		} else setupEmptyLoader();
	}

	private void setupEmptyLoader() {
		final ExplorerView activity = (ExplorerView) getActivity();
		// The empty loader uses "ID" as its keys, which loadPage maps to the statistics URL.
		loader = new ListDataController<>(this, new ArrayList<ProfileTricksStatistics>(), getString(R.string.noData), "ID", "ID", getActivity(), new CommentsStore(), false, false, activity.getContentView(), activity.getFooterView(), activity.getHeaderView());
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		if (savedInstanceState != null) lastResponse = savedInstanceState.getString("RESPONSE");
		// The "USER" argument must be present, since user.id is needed to build both request URLs.
		user = getArguments().getParcelable("USER");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		titleText = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loader != null) loader.detach();
	}

	@Override
	public void onResume() {
		super.onResume();
		final ExplorerView activity = (ExplorerView) getActivity();
		if (loader != null) loader.restore(this, getActivity(), activity.getContentView(), activity.getFooterView(), activity.getHeaderView());
		// A new fetch starts on each resume unless a statistics request is already in flight.
		if (!isLoading()) loadPage("ID", true);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (loader != null) loader.saveState(outState);
		// Saving the body lets a recreated fragment recognise an unchanged reply and skip
		// reparsing it.
		outState.putString("RESPONSE", lastResponse);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		final ListView listView = getListView();
		listView.setDivider(new ColorDrawable(AppUtils.getColorCompat(getActivity(), R.color.wscAlmostBlack)));
		// Converts 15 dp to pixels: on a display with density 2.0 the divider is 30 px high.
		listView.setDividerHeight((int) (15 * getResources().getDisplayMetrics().density));
		listView.setBackgroundColor(AppUtils.getColorCompat(getActivity(), R.color.wscAlmostBlack));
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// Do nothing
	}

	@Override
	public void loadPage(String key, final boolean fast) {
		if (key != null) {
			// For example, for user 42 the key "ID" becomes the base URL plus
			// users/42/study_progress; any other non-null key is requested as it is.
			if ("ID".equals(key) || "".equals(key)) key = ApiUrls.baseUriBuilder().appendPath("users").appendPath(String.valueOf(user.id)).appendPath("study_progress").toString();
			// The "GET_USER_STATS" id routes the reply to parseStatistics in showResult and is
			// what isLoading checks.
			getPresenter().requestGet("GET_USER_STATS", key);
		}
	}

	@Override
	public boolean isLoadingEnabled(final String key) {
		return false;
	}

	@Override
	public void setData(final List<ProfileTricksStatistics> data) {
		// Do nothing
	}

	@Override
	public void showResult(final ResponseType type, final String requestId, final String response) {
		// Errors are passed to the base class, then the response is still parsed
		if (type == ResponseType.ERROR) super.showResult(type, requestId, response);
		else if (type != ResponseType.STRING) return;
		if (response == null) return;
		JsonObjectWrapper json;
		try {
			// A body that is not JSON is ignored without any message.
			json = new JsonObjectWrapper(response);
		} catch (final JSONException e) {
			return;
		}
		try {
			// Each reply is an envelope whose RESPONSE_STATUS is the HTTP code and whose
			// RESPONSE_TEXT is the payload.
			final int code = json.getInt("RESPONSE_STATUS");
			final String text = json.optNullableString("RESPONSE_TEXT");
			if ("GET_USER_STATS".equals(requestId)) {
				// A status other than 200 shows a toast and puts the loader into its error state
				// through showError.
				if (code == HttpURLConnection.HTTP_OK) parseStatistics(text);
				else showError(getString(R.string.networkError), requestId);
			} else if ("RETREIVE_USER".equals(requestId)) if (code == HttpURLConnection.HTTP_OK) try {
				// The refreshed user is also written back into the arguments, so a recreated
				// fragment starts from the updated user.
				user = ExtendedUser.fromJson(new JsonObjectWrapper(text));
				getArguments().putParcelable("USER", user);
				// The title is pluralised by the user's tricksCount, cast to int for the plural
				// lookup.
				if (titleText != null) titleText.setText(getResources().getQuantityString(R.plurals.tricksCountPlurals, (int) user.tricksCount, (int) user.tricksCount));
			} catch (final JSONException e) {
				e.printStackTrace();
			} else Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
		} catch (final JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
		}
	}

	public void showError(final String message, final String requestId) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		// Only a failed statistics request marks the loader; the loader must already exist, which
		// onActivityCreated ensures.
		if ("GET_USER_STATS".equals(requestId)) loader.setError(getString(R.string.networkError));
	}

	@Override
	public boolean isLoading() {
		// Loading means the presenter's current handler is the statistics request.
		return "GET_USER_STATS".equals(getPresenter().getHandlerId());
	}

	@Override
	public boolean isAllowed(final String key) {
		return false;
	}

	@Override
	public void onEmpty() {
		// Do nothing
	}

	@Override
	public ListDataController.ListTargets getTargets() {
		return new ListDataController.ListTargets(getListView(), adapter);
	}

	private void parseStatistics(final String response) {
		try {
			final ListDataController.PageResult<ProfileTricksStatistics> result = new ListDataController.PageResult<>();
			final JsonArrayWrapper array = new JsonArrayWrapper(response);
			// The whole list arrives as one page: endReached is true, and the keys "ID" and ""
			// both map back to the same statistics URL in loadPage.
			result.backwardKey = "ID";
			result.forwardKey = "";
			result.endReached = true;
			final List<ProfileTricksStatistics> items = new ArrayList<>();
			// An unchanged body is applied as an empty page, and no user request follows.
			if (lastResponse != null && lastResponse.equals(response)) {
				result.items = new ArrayList<>();
				loader.applyPage(result);
			} else {
				for (int index = 0; index < array.length(); index++) {
					final ProfileTricksStatistics item = new ProfileTricksStatistics(array.getJSONObject(index));
					items.add(item);
				}
				// An empty statistics array closes the screen through back navigation.
				if (items.size() == 0) getActivity().onBackPressed();
				adapter.notifyDataSetChanged();
				getListView().invalidateViews();
				result.items = items;
				loader.onPageLoaded(result);
				// Recorded only after the page has been handed to the loader, so a reply that
				// fails parsing is not treated as already seen.
				lastResponse = response;
				Uri.Builder uri = ApiUrls.baseUriBuilder().appendPath("users").appendPath(Long.toString(user.id));
				getPresenter().requestGet("RETREIVE_USER", uri.toString());
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	private class TricksStatsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows until the loader exists.
			return loader == null ? 0 : loader.getRecords().size();
		}

		@Override
		public Object getItem(final int index) {
			return loader == null ? null : loader.getRecords().get(index);
		}

		@Override
		public long getItemId(final int index) {
			// Each row is identified by its discipline id.
			return loader == null ? 0 : loader.getRecords().get(index).disciplineId;
		}

		@SuppressWarnings("boxing")
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final ProfileTricksStatistics item = (ProfileTricksStatistics) getItem(position);
			if (convertView == null) convertView = LayoutInflater.from((getActivity())).inflate(R.layout.profile_tricks_stats_item, parent, false);
			// A recycled view may have been hidden by an earlier row whose sport lookup failed, so
			// visibility is reset first.
			convertView.setVisibility(View.VISIBLE);
			int color;
			TrickTranslation lastTrick = null;
			try {
				((TextView) convertView.findViewById(R.id.profileTricksStatsItemSportName)).setText(TrickRepository.getSportName(item.disciplineId, getActivity()));
			} catch (final RidersException e1) {
				e1.printStackTrace();
				// A row whose sport name cannot be resolved is hidden and left otherwise unfilled.
				convertView.setVisibility(View.GONE);
				return convertView;
			}
			try {
				lastTrick = TrickRepository.getTranslation(item.lastLearnedTrickId, getActivity());
				((TextView) convertView.findViewById(R.id.profileTricksStatsItemLastTrick)).setText(getString(R.string.profileTrickSportDetails, lastTrick.getName(), AppUtils.formatRelativeTimeLong(item.lastLearnedDate, getActivity())));
				convertView.findViewById(R.id.profileTricksStatsItemLastTrick).setVisibility(View.VISIBLE);
			} catch (final RidersException e) {
				e.printStackTrace();
				convertView.findViewById(R.id.profileTricksStatsItemLastTrick).setVisibility(View.GONE);
			}
			LinearLayout statsContainer = (LinearLayout) convertView.findViewById(R.id.profileTricksStatsItemCategoriesContainer);
			statsContainer.removeAllViews();
			for (int index = 0; index < item.categories.size(); index++) {
				final ProfileTricksStatistics.ProfileTrickCategoryStatistics item2 = item.categories.get(index);
				// Every category of a row gets the colour of the last learned trick's difficulty,
				// or the BEGINNER colour when that trick's translation could not be loaded.
				color = lastTrick == null ? DifficultyLevel.BEGINNER.colorRes : DifficultyLevel.fromTrickInfo(lastTrick.getTrick()).colorRes;
				statsContainer.addView(buildCategoryView(item2, statsContainer, color));
			}
			TextView showAllButton = (TextView) convertView.findViewById(R.id.profileTricksStatsItemShowAllButton);
			// With learnedTrickCount 3 the button reads as "show all" with the plural text for 3
			// tricks; with 1 or fewer it reads as "show details".
			showAllButton.setText(item.learnedTrickCount > 1 ? getString(R.string.showAll, getResources().getQuantityString(R.plurals.tricksCountPlurals, (int) item.learnedTrickCount, (int) item.learnedTrickCount)) : getString(R.string.showDetails));
			showAllButton.setOnClickListener(new DebouncedClickListener() {

				@Override
				public void onClicked(final View v) {
					// More than one learned trick opens the sport's trick list and logs an
					// analytics event; otherwise the details of the last learned trick are opened.
					if (user != null) if (item.learnedTrickCount > 1) {
						Analytics.trackEvent(AnalyticsCategory.PROFILE, "Progress : Tricks", Long.toString(user.id));
						com.obretia.ride_allinone.controller.Navigator.openUserSportTricks(getActivity(), user, item.disciplineId, ProfileTricksFragment.this);
					} else com.obretia.ride_allinone.controller.Navigator.openProfileTrickDetails(getActivity(), user.id, item.lastLearnedTrickId, ProfileTricksFragment.this);
				}
			});
			return convertView;
		}

		@SuppressWarnings("boxing")
		private View buildCategoryView(final ProfileTricksStatistics.ProfileTrickCategoryStatistics item2, final ViewGroup grandparent, final int color) {
			View convertView = LayoutInflater.from((getActivity())).inflate(R.layout.profile_tricks_category_stats_item, grandparent, false);
			try {
				((TextView) convertView.findViewById(R.id.categoryStatsItemName)).setText(TrickRepository.getCategoryName(item2.categoryId, getActivity()));
			} catch (final Exception e) {
				e.printStackTrace();
				((TextView) convertView.findViewById(R.id.categoryStatsItemName)).setText("");
			}
			((TextView) convertView.findViewById(R.id.categoryStatsItemStats)).setText(item2.learnedTrickCount + getString(R.string.of) + item2.totalTrickCount);
			RoundedProgressBar progressBar = (RoundedProgressBar) convertView.findViewById(R.id.categoryStatsProgressBar);
			progressBar.setColor(color);
			// The count is cast to float before dividing, so 3 learned of 10 gives 0.3 instead of
			// the integer result 0.
			progressBar.setProgress((float) item2.learnedTrickCount / item2.totalTrickCount);
			return convertView;
		}
	}
}
