/*
 * Shows a user's tricks for one discipline as a list. On each resume, loadPage builds a URL from
 * the USER and SPORT arguments and sends it through the presenter. showResult unwraps the JSON
 * envelope, and parseTricks turns the payload into ProfileTrickItem records that go to a
 * ListDataController, which TricksAdapter reads from. The controller and the last raw response are
 * saved in the instance-state bundle and rebuilt in onActivityCreated. The hosting activity must
 * be an ExplorerView, which supplies the content, footer and header views.
 */
package app.profile;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.ProfileTrickItem;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import app.progress.ExplorerView;

import addmedia.BaseFragment2;

import app.prefs.CommentsStore;
import app.prefs.DebouncedClickListener;
import app.prefs.ListDataController;

import requests.ApiUrls;
import requests.ResponseType;

import app.analytics.ScreenName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ProfileTricksFragment2 extends BaseFragment2 implements ListDataController.DataSource<ProfileTrickItem> {
    /**
     * Null until restoreList runs from onActivityCreated, so the adapter methods check for null
     * and report no rows.
     */
    private ListDataController<ProfileTrickItem> loader;
    /**
     * Bundle kept from onCreate until restoreList uses it and sets it back to null, so it is
     * applied only once.
     */
    private Bundle savedState;
    private TricksAdapter adapter;
    /**
     * Raw payload last passed through the parsing branch, persisted under "RESPONSE" so a repeated
     * delivery after a restore is still recognised.
     */
    private String lastResponse;

    /**
     * create/restore the ListDataController
     */
    private void restoreList() {
        if (savedState != null) {
            // Clears child views left in the list before the controller is rebuilt from the
            // bundle.
            getListView().removeViews(0, getListView().getChildCount());

            // Without saved records the controller is rebuilt fresh, and records come back through
            // the next loadPage; otherwise the controller is rebuilt from the bundle.
            if (ListDataController.lacksSavedRecords(savedState)) {
                createLoader();
            } else {
                // The cast throws ClassCastException if the hosting activity is not an
                // ExplorerView.
                ExplorerView v = (ExplorerView)getActivity();
                loader = new ListDataController<ProfileTrickItem>(savedState, this, new CommentsStore(),
                        getActivity(), v.getContentView(), v.getFooterView(), v.getHeaderView());
                if (loader.getRecords() != null && loader.getRecords().size() > 0) {
                    setData(loader.getRecords());
                }
            }

            savedState = null;
        } else
            createLoader();
    }

    private void createLoader() {
        ExplorerView v = (ExplorerView) getActivity();
        // The two "ID" keys match the token that loadPage rewrites into the tricks URL, so the
        // controller's first request targets this user's list.
        loader = new ListDataController<ProfileTrickItem>(this, new ArrayList<ProfileTrickItem>(),
                getString(R.string.noData),
                "ID","ID", getActivity(), new CommentsStore(), false,false,
                v.getContentView() , v.getFooterView(), v.getHeaderView());
    }


    /**
     * parse the json response and push the records into the ListView
     */
    private void parseTricks(String content) {
        try {
            ListDataController.PageResult<ProfileTrickItem> result =
                    new ListDataController.PageResult<ProfileTrickItem>();

            JsonArrayWrapper tricks = new JsonArrayWrapper(content);
            // The full list arrives in one response, so the page is marked as the last one. "ID"
            // as backwardKey leads loadPage back to the first-page URL.
            result.endReached = true;
            result.forwardKey = "";
            result.backwardKey = "ID";

            ArrayList<ProfileTrickItem> records = new ArrayList<ProfileTrickItem>();

            // For an identical payload, applyPage gets an empty item list, so the records are not
            // added again and the adapter is not notified.
            if (lastResponse != null && lastResponse.equals(content)) {
                // same response as the one already shown
                result.items = records;
                loader.applyPage(result);
            } else {
                // Elements are parsed one at a time, so a bad element is logged and skipped
                // without losing the others. For example, five elements with one malformed give
                // four records.
                for (int i = 0; i < tricks.length(); i++) {
                    try {
                        ProfileTrickItem item = ProfileTrickItem.fromJson(tricks.getJSONObject(i), getActivity());
                        records.add(item);
                    } catch (RidersException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // page is empty, nothing to show
                if (records.size() == 0) {
                    // Zero records, from an empty array or because every element failed, backs out
                    // of the screen. The steps below still run.
                    getActivity().onBackPressed();
                }

                adapter.notifyDataSetChanged();
                getListView().invalidateViews();

                result.items = records;

                loader.onPageLoaded(result);
                // Stored only after the array parsed, so a payload that is not a JSON array leaves
                // the previous value in place.
                lastResponse = content;
            }

        } catch (JSONException e) {
            // Reached when the content is not a JSON array. The controller receives no page.
            Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Owns no list of its own; every row is read from loader.getRecords().
     */
    private class TricksAdapter extends BaseAdapter {
        public TricksAdapter() {
        }

        @Override
        public int getCount() {
            return loader == null ? 0 : loader.getRecords().size();
        }

        @Override
        public Object getItem(int i) {
            return loader == null ? null : loader.getRecords().get(i);
        }

        @Override
        public long getItemId(int i) {
            return loader == null ? 0 : loader.getRecords().get(i).trickId;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ProfileTrickItem item = (ProfileTrickItem)getItem(i);

            if (view == null)
                view = LayoutInflater.from(getActivity()).inflate(R.layout.profile_sport_tricks_stats_item,
                        viewGroup, false);

            TextView tvDate = (view.findViewById(R.id.profileSportTricksStatsItemDate));
            View layout = view.findViewById(R.id.profileTricksItemLayout);

            // A date header appears on the first row and wherever lastModified differs from the
            // row above. For rows dated A, A, B, headers show on rows 0 and 2, and row 1 hides its
            // header.
            if (i==0 || !item.lastModified.equals(((ProfileTrickItem)getItem(i-1)).lastModified)) {
                tvDate.setVisibility(View.VISIBLE);
                tvDate.setText(item.lastModified);
            } else
                tvDate.setVisibility(View.GONE);

            // A new listener is set on each bind so it captures this row's item. It opens the
            // details screen with the USER argument and the item's trickId.
            layout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    Navigator.openProfileTrickDetails(getActivity(),
                            getArguments().getLong("USER"), item.trickId, ProfileTricksFragment2.this);
                }
            });

            TextView tvNumberReplies = (view.findViewById(R.id.profileTricksStatsItemReplies));

            // The count is shown only when positive; zero or negative hides the view.
            if (item.mediaCount > 0) {
                tvNumberReplies.setVisibility(View.VISIBLE);
                tvNumberReplies.setText(String.valueOf(item.mediaCount));
            } else
                tvNumberReplies.setVisibility(View.GONE);

            ((TextView)view.findViewById(R.id.profileSportTricksStatsItemTrickName)).setText(item.name);
            ((TextView)view.findViewById(R.id.profileTricksStatsItemCategoryName)).setText(item.category);

            return view;
        }
    }


    // ====================================================================
    // DataSource implementation

    @Override
    public boolean isLoadingEnabled(String backwardKey) {
        // Returns false for every key, as isAllowed does for every action.
        return false;
    }

    @Override
    public boolean isAllowed(String action) {
        return false;
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void setData(List<ProfileTrickItem> records) {

    }

    @Override
    public void setAdapter(ListAdapter adapter) {

    }

    @Override
    public void loadPage(String token, boolean useCache) {
        // A null token requests nothing. "ID" or "" becomes the base URI plus
        // users/{USER}/tricks?discipline={SPORT}; any other token is sent as the URL unchanged.
        if (token != null) {
            if ("ID".equals(token) || "".equals(token))
                token = ApiUrls.baseUriBuilder().appendPath("users")
                        .appendPath(String.valueOf(getArguments().getLong("USER"))).appendPath("tricks")
                        .appendQueryParameter("discipline", String.valueOf(getArguments().getLong("SPORT")))
                        .toString();

            getPresenter().requestGet("GET_USER_SPORT_STATS", token);
        }
    }


    @Override
    public boolean isLoading() {
        // A request counts as in progress while the presenter's handler id equals this task name.
        return "GET_USER_SPORT_STATS".equals(getPresenter().getHandlerId());
    }


    //========================================================
    // Fragment lifecycle

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is rebuilt if either the list or the field lacks it, such as after the
        // fragment is recreated and the field is null again.
        if (getListAdapter() == null || adapter == null) {
            adapter = new TricksAdapter();
            setListAdapter(adapter);
        }

        // controller does not exist, initialize it
        if (loader == null)
            restoreList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for restoreList, which runs later in onActivityCreated once the activity's views
        // exist.
        savedState = savedInstanceState;

        if (savedInstanceState != null) {
            lastResponse = savedInstanceState.getString("RESPONSE");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with restore in onResume, which reattaches the controller to this fragment and
        // the activity's current views.
        if (loader != null)
            loader.detach();
    }

    @Override
    public void onResume() {
        super.onResume();

        ExplorerView v = (ExplorerView) getActivity();

        if (loader != null)
            loader.restore(this, getActivity(), v.getContentView(), v.getFooterView(), v.getHeaderView());

        // Each resume requests the first page unless that request is pending. The comparison with
        // lastResponse in parseTricks stops an unchanged result from being added again.
        if (!isLoading())
            loadPage("ID", true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (loader != null)
            loader.saveState(outState);

        // Written even when null, in which case no prior response is matched after a restore.
        outState.putString("RESPONSE", lastResponse);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.wscAlmostBlack)));
        getListView().setDividerHeight(1);
        getListView().setBackgroundColor(getResources().getColor(R.color.wscAlmostBlack));
    }

    @Override
    protected ScreenName createTracker() {
        return ScreenName.PROFILE_TRICKS;
    }


    @Override
    public void showResult(ResponseType type, String taskName, String result) {

        // ERROR results go to the base class and then still fall through to the parsing below. Any
        // type other than ERROR or STRING is dropped.
        if (type == ResponseType.ERROR) {
            super.showResult(type, taskName, result);
        } else if (type != ResponseType.STRING) {
            return;
        }

        if (result == null)
            return;

        JsonObjectWrapper w;

        try {
            // A result that is not a JSON object is ignored silently.
            w = new JsonObjectWrapper(result);
        } catch (JSONException e) {
            return;
        }

        try {
            // The envelope carries a status and the payload text. For this task only status 200 is
            // parsed; any other status is reported through onRequestFailed.
            int responseStatus = w.getInt("RESPONSE_STATUS");
            String responseText = w.getText("RESPONSE_TEXT");

            if ("GET_USER_SPORT_STATS".equals(taskName))
                if (responseStatus == 200)
                    parseTricks(responseText);
                else
                    onRequestFailed(getString(R.string.networkError), taskName);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }


    public void onRequestFailed(final String text, final String taskName) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();

        // The controller's error is set only for this task and needs loader to be non-null at that
        // point.
        if ("GET_USER_SPORT_STATS".equals(taskName))
            loader.setError(getString(R.string.networkError));
    }

    @Override
    public ListDataController.ListTargets getTargets() {
        // Builds a new target pair each call, so it always reflects the current list view and
        // adapter.
        return new ListDataController.ListTargets(getListView(), adapter);
    }
}
