/*
 * Lists the riders of one trick, split by a two-button header into those still learning it and
 * those who have learned it. Loading runs in two steps: loadUsers with an empty or "ID" key first
 * requests the trick's learning and learned counts as "GET_USERS_INFO". showResult then stores the
 * counts, updates the header and requests the user list for the current filter_progress as
 * "GET_TRICK_USERS". createTask wraps those page URLs in a UrlRequest whose callback hands each
 * page, minus the current user, to onPageLoaded. The filter and both counts are saved in the
 * instance bundle.
 */
package app.trick;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import addmedia.UserListFragment;

import app.databinding.font.Trick;
import app.request.Callback;
import app.request.Request;
import app.request.UrlRequest;

import requests.ApiUrls;
import requests.ResponseType;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import app.fonts.FontManager;

import com.obretia.ride_allinone.presenter.response.UserEntry;
import com.obretia.ride_allinone.presenter.response.UsersPage;

import app.prefs.TrickRepository;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

/**
 * Displays riders of trick
 */
public class TrickRidersFragment extends UserListFragment {
    /**
     * Either "learning" or "had_learned"; used as the filter_progress query value and saved under
     * "TYPE".
     */
    private String filterProgress;
    /**
     * Counts from the trick info request; they decide whether the header offers both filters or
     * just one count label.
     */
    private int learningCount, learnedCount;
    private Trick trick;


    /**
     * Fires when another type of users was selected
     */
    private void onProgressFilterChanged(RadioGroup header, RadioGroup group, int checkedId) {
        // The buttons share their ids with the replies sorter: orderRepliesByLikes means
        // "learning" and any other id means "had_learned".
        filterProgress = (checkedId == R.id.orderRepliesByLikes) ? "learning" : "had_learned";
        Analytics.trackEvent(AnalyticsCategory.TRICKS, filterProgress.equals("learning")? "Users : Sort : Learning" : "Users : Sort : Complete", Analytics.formatTrick(trick));
        getDialogManager().cancel();
        for (int i = 0; i < header.getChildCount(); i++) {
            RadioButton button = (RadioButton) header.getChildAt(i);
            button.setTextColor(getResources().getColor(button.isChecked() ? DifficultyLevel.fromKey(trick.getName()).colorRes : android.R.color.white));
        }
        // The list is cleared, then reloading starts from the info request again, so counts are
        // refreshed along with the users.
        resetAdapter();
        // If a users request is still running, the spinner is not shown and no reload is started.
        if (!hasUsersAction()) {
            try {
                getSwipeRefreshLayout().setRefreshing(true);
            } catch (RidersException e) {
                e.printStackTrace();
            }
            loadUsers("", true);
        }
    }


    /**
     * Updates header with actual number of users on filter
     */
    private void updateFilterHeader() {
        try {
            final RadioGroup header = (RadioGroup) getRootView2().findViewById(R.id.header);
            View root = getActivity().findViewById(R.id.actionbarLayout);
            final TextView officialCountText = (TextView) root.findViewById(R.id.abRidersCount);
            // Both filters are shown when both counts are non-zero or both are zero, such as 3 and
            // 5, or 0 and 0; a mix like 0 and 5 takes the single-label branch below.
            if ((learnedCount != 0 && learningCount != 0) || (learnedCount == 0 && learningCount == 0)) {
                if (trick != null) {
                    header.setVisibility(View.VISIBLE);
                    officialCountText.setVisibility(View.GONE);
                    final RadioButton button = (RadioButton) header.getChildAt(0);
                    // Labels read the count through plural resources and are upper-cased with
                    // Locale.US.
                    button.setText(getResources().getQuantityString(R.plurals.learningPlurals, learningCount, learningCount).toUpperCase(Locale.US));
                    final RadioButton button2 = (RadioButton) header.getChildAt(1);
                    button2.setText(getResources().getQuantityString(R.plurals.learnedPlurals, learnedCount, learnedCount).toUpperCase(Locale.US));

                    // Setting the listener again on each update replaces the earlier one, so a
                    // change is handled once.
                    header.setOnCheckedChangeListener((group, checkedId) -> {
                        onProgressFilterChanged(header, group, checkedId);
                    });
                    // Indicators need the laid-out button widths, so this listener fires once and
                    // removes itself; it skips the work when the trick is missing.
                    header.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (header == null || trick == null)
                                return;
                            for (int i = 0; i < header.getChildCount(); i++) {
                                RadioButton button = (RadioButton) header.getChildAt(i);
                                if (button == null)
                                    continue;
                                button.setTextColor(getResources().getColor(button.isChecked() ? DifficultyLevel.fromKey(trick.getName()).colorRes : android.R.color.white));
                                button.setCompoundDrawables(null, null, null, TrickRepliesFragment.createTabIndicator(getActivity(), button.getWidth(), DifficultyLevel.fromKey(trick.getName()).colorRes));
                            }
                            header.removeOnLayoutChangeListener(this);
                        }
                    });
                    RadioButton button3 = (RadioButton) header.findViewById(R.id.orderRepliesByLikes);
                    button3.setTypeface(FontManager.getBoldFont());
                    button3 = (RadioButton) header.findViewById(R.id.orderRepliesByTimestamp);
                    button3.setTypeface(FontManager.getBoldFont());

                    for (int i = 0; i < header.getChildCount(); i++) {
                        button3 = (RadioButton) header.getChildAt(i);
                        button3.setTypeface(FontManager.getRegularFont());
                    }
                    // With both filters shown, the filter follows whichever button is checked.
                    filterProgress = ((RadioButton) header.findViewById(R.id.orderRepliesByLikes)).isChecked()? "learning" : "had_learned";
                }
            } else {
                // With learning 0 and learned 5 the filter becomes "had_learned" and the action
                // bar shows the learned count for 5.
                filterProgress = learningCount != 0 ? "learning" : "had_learned";
                header.setVisibility(View.GONE);
                officialCountText.setVisibility(View.VISIBLE);
                officialCountText.setText(learningCount == 0 ? getResources().getQuantityString(R.plurals.learnedPlurals, learnedCount, learnedCount): getResources().getQuantityString(R.plurals.learningPlurals, learningCount, learningCount));
            }
        } catch(RidersException e){
            e.printStackTrace();
        }
    }


    @Override
    public Request createTask(final String tag, final String url) {
        // Each page result feeds the base list through onPageLoaded with the server's next key,
        // and failures go to onLoadError.
        return new UrlRequest<>(new Callback<UsersPage>() {

            @Override
            public void onStart() {

            }


            @Override
            public void onSuccess(final UsersPage data) {
                Log.d("RIDE_LOAD", "Result: next = " + data.getNext() + " size = " + data.getUsers().size());
                ArrayList result = new ArrayList<>();
                for (UserEntry pair : data.getUsers()) {
                    // The current user is filtered out of each page, so a page can hold fewer
                    // entries than the server sent.
                    addIfNotCurrentUser(result, pair.getUser());
                }
                stopRefreshDelayed();
                onPageLoaded(data.getNext(), result);
            }


            @Override
            public void onError(final Throwable error) {
                onLoadError(error);
            }
        }, url, tag);
    }


    @Override
    public boolean hasUsersAction() {
        // A request is in flight if the dialog manager's handler is either of the two tags here or
        // the base class reports one.
        return "GET_USERS_INFO".equals(getDialogManager().getHandlerId()) || "GET_TRICK_USERS".equals(getDialogManager().getHandlerId()) || super.hasUsersAction();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default "learning" stays when no saved bundle exists; the counts then start at 0.
        filterProgress = "learning";
        if (savedInstanceState != null) {
            filterProgress = savedInstanceState.getString("TYPE", "learning");
            learningCount = savedInstanceState.getInt("learning_user_count", 0);
            learnedCount = savedInstanceState.getInt("learned_user_count", 0);
        }
        try {
            // If the repository throws, trick stays null, and loadUsers, the users URL and the
            // header setup then do nothing.
            trick = TrickRepository.getTrick(getArguments().getLong("trickID", 0));
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.trick_riders_list, container, false);
        setupViews(view);
        return view;
    }


    @Override
    public void onResume() {
        try {
            // The header is hidden first, and updateFilterHeader shows it again only when both
            // filters apply.
            getRootView2().findViewById(R.id.header).setVisibility(View.GONE);
        } catch (RidersException e) {
            e.printStackTrace();
        }
        updateFilterHeader();
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read back in onCreate.
        outState.putString("TYPE", filterProgress);
        outState.putInt("learning_user_count", learningCount);
        outState.putInt("learned_user_count", learnedCount);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void showResult(ResponseType type, String action, String result) {
        // Only the counts request is handled here; users pages and other actions go to the base
        // class.
        if (!action.equals("GET_USERS_INFO")) {
            super.showResult(type, action, result);
            return;
        }
        // Errors for the counts request also go to the base class.
        if (type == ResponseType.ERROR) {
            super.showResult(type, action, result);
            return;
        } else if (type != ResponseType.STRING)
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
            final String content = data.getText("RESPONSE_TEXT");
            if (status == 200) {
                try {
                    JsonObjectWrapper json = new JsonObjectWrapper(content);
                    // Both counts must be present; a missing one throws and shows the network
                    // error toast.
                    learningCount = json.getInt("learning_user_count");
                    learnedCount = json.getInt("learned_user_count");
                    // The header has to update before the URL is built, because with one empty
                    // category it switches filterProgress to the other.
                    updateFilterHeader();
                    Uri.Builder b = ApiUrls.baseUriBuilder();
                    if (trick != null)
                        loadUsers(b.appendPath("tricks").appendPath(Long.toString(trick.getId())).appendPath("users").appendQueryParameter("filter_progress", filterProgress).toString(), false);
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else
                Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void loadUsers(String pageID, boolean clearAdapter) {
        // Any pending request is cancelled on every call, even when pageID is null and nothing new
        // starts.
        getDialogManager().cancel();
        if (pageID == null)
            return;
        // An empty or "ID" key starts again from the counts request; any other key is a users page
        // URL and is requested directly.
        if ("ID".equals(pageID) || "".equals(pageID)) {
            if (trick == null)
                return;
            Uri.Builder b = ApiUrls.baseUriBuilder().appendPath("tricks").appendPath(Long.toString(trick.getId())).appendPath("info").appendQueryParameter("fields", "learning_user_count,learned_user_count");
            getDialogManager().requestGet("GET_USERS_INFO", b.toString());
        } else
            requestPage("GET_TRICK_USERS", pageID, true, clearAdapter);
    }


    @Override
    public boolean isAllowed(String actionName) {
        // Returns false for every action name.
        return false;
    }
}
