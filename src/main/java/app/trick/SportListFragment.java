/*
 * Shows a list of sports fetched in the app language and lets the user pick one, in one of four
 * visual and behavioural styles chosen from the fragment arguments. Each resume, and each local
 * "update-finished" broadcast received while resumed, triggers a fresh load whose JSON reply
 * arrives in showResult under the "LOAD_SPORTS" flag and fills or refreshes the adapter. A tap
 * either toggles a multi-choice set and stores it as the activity result, opens the media details
 * screen, opens the discipline list, or hands the sport id back to a target fragment. The style in
 * listStyle and the multi-choice set in selectedSportIds are shared by the fragment, its adapter
 * and the click handlers.
 */
package app.trick;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.MediaDetailsActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import addmedia.BaseFragment2;
import addmedia.Refreshable;
import addmedia.StateRestorer;
import app.databinding.font.SportTranslation;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.profile.BioField;
import app.profile.ProfileFragment;
import requests.ResponseType;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import sync.SportSyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sport List Fragment
 */
public class SportListFragment extends BaseFragment2 implements Refreshable, app.progress.Refreshable {
    /**
     * Id given to the synthetic "Other" entry, which has no real sport behind it; getView and the
     * click handler test for it to skip sport-specific data.
     */
    public static final Long NO_SPORT_ID = -1L;
    /**
     * Set in onCreate from the arguments; every other method reads it without a null check.
     */
    private ListStyle listStyle;
    private SportAdapter adapter;
    private BroadcastReceiver updateReceiver;
    /**
     * Ids kept as strings; only filled for BLACK_MULTI_CHOICE and left null for the other styles.
     */
    private ArrayList<String> selectedSportIds;

    // Requests the sports in the app language
    private void loadSports() {
        // The app language goes into a JSON state string passed to SportSyncTask, and its handler
        // carries the same "LOAD_SPORTS" flag that showResult matches on.
        JSONObject stateJson = new JsonObjectWrapper();
        try {
            stateJson.put("appLanguage", AppPrefs.getAppLanguage(getActivity()));
            getPresenter().cancelTask(new SportSyncTask(stateJson.toString(), getPresenter().newHandler("LOAD_SPORTS")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ScreenName createTracker() {
        // Both new-trick and new-post styles get their own screen name; browse and multi-choice
        // both report as the tricks sports list.
        switch (listStyle) {
            case BLACK_NEW_TRICK:
                return ScreenName.TRICK_NEW_SPORT;
            case BLACK_NEW_POST:
                return ScreenName.COMPOSE_SPORTS_LIST;
            default:
                return ScreenName.TRICKS_SPORTS_LIST;
        }
    }

    /**
     * Each constant bundles the list background, divider drawable (0 meaning no divider) and row
     * layout used by onViewCreated and the adapter.
     */
    public enum ListStyle {

        WHITE_BROWSE_TRICKS(R.color.wsc_bg, R.drawable.grey_delimiter, R.layout.list_item_with_count, false),
        BLACK_NEW_POST(android.R.color.black, 0, R.layout.sport_item_black, false),
        BLACK_NEW_TRICK(R.color.wscAlmostBlack, R.drawable.dark_delimiter, R.layout.sport_item_selectable, true),
        BLACK_MULTI_CHOICE(R.color.wscAlmostBlack, R.drawable.dark_delimiter, R.layout.sport_item_selectable, true);

        int backgroundRes;
        int dividerRes;
        int layoutRes;

        ListStyle(int backgroundRes, int dividerRes, int layoutRes, boolean selectable) {
            this.backgroundRes = backgroundRes;
            this.dividerRes = dividerRes;
            this.layoutRes = layoutRes;
        }
    }

    public Bundle createArguments() {
        Bundle args = new Bundle();
        args.putString("TRICK_NAME", "");
        return args;
    }

    /**
     * Opens an email chooser for suggesting a missing sport; the body ends with the device model
     * and API level so the report carries that context.
     */
    public void sendFeedbackEmail() {
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Add new sport",
                AppPrefs.getUidString(getActivity()));
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback+sport@support.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.newSport));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n ---- \n" + getString(R.string.newSportName) + "\n\n\nSent from " +
                Build.MODEL + ", Android API " + Build.VERSION.SDK_INT);
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, getString(R.string.selectEmailClient)));
    }

    @Override
    public void refreshContent() {
        ProfileFragment.scrollToTop(getListView());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isFinish = getArguments() != null && getArguments().getBoolean("SPORT_LIST_ACTION", false);
        // Request code 4 is the one the adapter uses when it starts the media details screen, so
        // its OK result is passed on to this activity's caller and the activity closes, but only
        // if the arguments hold SPORT_LIST_ACTION as true.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && isFinish) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // LIST_STYLE holds an enum ordinal; with no value it falls back to 0, the
            // WHITE_BROWSE_TRICKS style.
            listStyle = ListStyle.values()[getArguments().getInt("LIST_STYLE", 0)];
            if (listStyle == ListStyle.BLACK_MULTI_CHOICE) {
                // After recreation the saved set wins over the initial SPORT_IDS argument, so
                // toggles made before a configuration change are kept.
                selectedSportIds = savedInstanceState == null ? getArguments().getStringArrayList("SPORT_IDS") : savedInstanceState.getStringArrayList(BioField.DISCIPLINES.name());
            }
        }
        // Reloads the sports when an update has finished
        updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Pending presenter work is cancelled before reloading so the earlier load cannot
                // reply after the newer one.
                getPresenter().cancel();
                loadSports();
            }
        };
    }

    @Override
    public void onPause() {
        // The receiver is only registered between onResume and onPause, so broadcasts sent while
        // the fragment is in the background trigger no reload.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                updateReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().cancel();
        // Reloading on every resume picks up sports changed while the screen was hidden.
        loadSports();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                updateReceiver,
                new IntentFilter("com.obretia.ride_allinone.update-finished"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same DISCIPLINES key that onCreate reads back.
        outState.putStringArrayList(BioField.DISCIPLINES.name(), selectedSportIds);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView list = getListView();
        list.setBackgroundResource(listStyle.backgroundRes);
        // A zero divider resource means the style wants no separator, so the height is cleared
        // instead of setting a drawable.
        if (listStyle.dividerRes == 0) list.setDividerHeight(0);
        else list.setDivider(getResources().getDrawable(listStyle.dividerRes));
        // Only the new-trick style gets a footer row, and it sends a new-sport request by email
        // rather than picking from the list.
        if (listStyle == ListStyle.BLACK_NEW_TRICK) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.new_category_list_item, list, false);
            ((TextView) v).setText(R.string.addNewSport);
            v.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    sendFeedbackEmail();
                }
            });
            list.addFooterView(v);
        }
        // Tracked only on first creation, so a recreated fragment does not count the tab visit
        // twice.
        if (savedInstanceState == null)
            Analytics.trackEvent(AnalyticsCategory.TABBAR, "Tab : Tricks", "");
    }

    @Override
    public void showResult(ResponseType responseType, String flag, String jsonData) {
        // For a failed sport load the raw error text is replaced by a localized message before the
        // base class shows it.
        if (responseType == ResponseType.ERROR) {
            if ("LOAD_SPORTS".equals(flag)) {
                super.showResult(responseType, flag, getString(R.string.errorRetrievingSportsDataBase));
            } else
                super.showResult(responseType, flag, jsonData);
        } else if (responseType != ResponseType.STRING)
            return;
        if (jsonData == null) return;
        try {
            if ("LOAD_SPORTS".equals(flag)) {
                JsonArrayWrapper cursor = new JsonArrayWrapper(jsonData);
                List<SportTranslation> sports = SportSyncTask.parseSports(cursor);
                // The adapter is created on the first successful load and updated in place
                // afterwards, keeping the list's adapter the same.
                if (adapter == null) {
                    adapter = new SportAdapter(sports, this, listStyle);
                    setListAdapter(adapter);
                } else {
                    adapter.setSports(sports);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void refresh() {
        // Opens the trick editor with an empty trick name from createArguments, and this fragment
        // is passed along with it.
        Navigator.openNewTrickEditor(getActivity(), this, createArguments());
    }

    /**
     * Keeps a filtered copy of the loaded sports and builds each row to match the current style.
     */
    private class SportAdapter extends BaseAdapter {
        private final List<SportTranslation> sports;
        private final Activity activity;
        private final Fragment fragment;
        private final ListStyle style;

        public SportAdapter(List<SportTranslation> sports, Fragment fragment, ListStyle style) {
            this.activity = fragment.getActivity();
            this.sports = new ArrayList<>();
            this.fragment = fragment;
            this.style = style;
            setSports(sports);
        }

        private void addOtherItem() {
            if (style == ListStyle.BLACK_NEW_POST) {
                String other = activity.getString(R.string.other);
                sports.add(new SportTranslation(NO_SPORT_ID, AppPrefs.getAppLanguage(activity), other, other, NO_SPORT_ID));
            }
        }

        /**
         * BLACK_NEW_POST keeps every sport; the other styles keep featured sports, and new-trick
         * and multi-choice also keep active ones that are not featured. With the browse style, for
         * example, a sport that is active but not featured reaches the continue and is dropped,
         * while with multi-choice it is added.
         */
        public void setSports(List<SportTranslation> sports) {
            this.sports.clear();
            for (SportTranslation sport : sports) {
                if (style != ListStyle.BLACK_NEW_POST && !sport.getSport().getFeatured()) {
                    if (style != ListStyle.BLACK_NEW_TRICK && style != ListStyle.BLACK_MULTI_CHOICE || !sport.getSport().getActive())
                        continue;
                }
                this.sports.add(sport);
            }
            // Appended after filtering so the "Other" entry, when there is one, always sits last.
            addOtherItem();
        }

        @Override
        public int getCount() {
            return sports == null ? 0 : sports.size();
        }

        @Override
        public Object getItem(int position) {
            return sports == null ? null : sports.get(position);
        }

        @Override
        public long getItemId(int position) {
            return sports == null ? 0 : sports.get(position)
                    .getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater
                        .from(activity);
                v = inflater.inflate(style.layoutRes, parent, false);
            }
            SportTranslation item = null;
            String title = "";
            String description = "";
            if (sports != null && (item = sports.get(position)) != null) {
                title = item.getDescription();
                if (title == null)
                    title = "";
                // The "Other" entry has no sport data, so it gets no count.
                if (item.getSportId() != NO_SPORT_ID) {
                    // The value from the sport's position field is shown as the trick count in the
                    // browse style.
                    Integer trickCount = item.getSport()
                            .getPosition();
                    if (trickCount != null) {
                        description = trickCount.toString();
                    }
                }
            }
            final TextView sportName = v.findViewById(R.id.term);
            sportName.setText(title);
            if (style == ListStyle.WHITE_BROWSE_TRICKS)
                ((TextView) v.findViewById(R.id.trickCount)).setText(description);
            else if (style == ListStyle.BLACK_NEW_TRICK || style == ListStyle.BLACK_MULTI_CHOICE) {
                boolean isSportIdSelected;
                if (item == null) {
                    isSportIdSelected = false;
                } else if (style == ListStyle.BLACK_NEW_TRICK) {
                    // The new-trick style marks the sport whose id matches the sportID argument,
                    // which defaults to 0 when absent.
                    isSportIdSelected = item.getSportId() == fragment.getArguments().getLong("sportID", 0);
                } else {
                    // Multi-choice compares string forms because selectedSportIds stores ids as
                    // strings.
                    isSportIdSelected = selectedSportIds != null && selectedSportIds.contains(String.valueOf(item.getSportId()));
                }
                if (isSportIdSelected) {
                    v.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                    AppUtils.setTextColorRes(sportName, android.R.color.white);
                } else {
                    v.findViewById(R.id.selected).setVisibility(View.GONE);
                    AppUtils.setTextColorRes(sportName, R.color.tipAddMainTextColor);
                }
            }
            final SportTranslation finalItem = item;
            v.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    if (style == ListStyle.BLACK_MULTI_CHOICE) {
                        String discId = String.valueOf(finalItem.getSportId());
                        // Toggling adds or removes the id, so a second tap on a row clears it.
                        if (selectedSportIds.contains(discId))
                            selectedSportIds.remove(discId);
                        else
                            selectedSportIds.add(discId);
                        SportAdapter.this.notifyDataSetChanged();
                        Intent data = new Intent();
                        // The activity's own extras are copied into the result so the caller gets
                        // back what it sent along with the new selection.
                        Bundle extras = activity.getIntent().getExtras();
                        if (extras != null) data.putExtras(extras);
                        data.putStringArrayListExtra(BioField.DISCIPLINES.name(), selectedSportIds);
                        // The result is set on every toggle, so leaving the screen at any moment
                        // returns the current selection.
                        activity.setResult(Activity.RESULT_OK, data);
                    } else {
                        Fragment parentFragment = fragment.getTargetFragment();
                        // Unless the target fragment asked with DISCIPLINE_REQUEST, the tap
                        // navigates onward instead of returning an id.
                        if (parentFragment == null || fragment.getTargetRequestCode() != Navigator.RequestCode.DISCIPLINE_REQUEST.ordinal()) {
                            if(finalItem != null) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("sport", finalItem.getDescription());

                                long sportId = finalItem.getSportId();
                                // The "Other" entry passes an empty sport name, since it has no
                                // sport object to read from.
                                String sport = sportId == NO_SPORT_ID ? "" : finalItem.getSport().getName();
                                if (fragment.getArguments() != null && style != ListStyle.WHITE_BROWSE_TRICKS) {
                                    boolean isFinish = activity.getIntent().getBooleanExtra("SHOULD_FINISH", false);
                                    boolean showTrick = sportId == NO_SPORT_ID ? false : finalItem.getSport().getFeatured();
                                    Intent intent = new Intent(activity, MediaDetailsActivity.class).putExtras(fragment.getArguments())
                                            .putExtra("SPORT_LIST_ACTION", sport).putExtra("SHOW_TRICK", showTrick)
                                            .putExtra("sportName", finalItem.getDescription())
                                            .putExtra("sportID", finalItem.getSportId()).
                                                    setData(activity.getIntent().getData());
                                    // Either a FINISH argument or a SHOULD_FINISH extra on the
                                    // activity returns the details intent as this activity's
                                    // result at once; otherwise the screen is started with request
                                    // code 4 and its result comes back through onActivityResult.
                                    if (fragment.getArguments().getBoolean("FINISH", false) || isFinish) {
                                        activity.setResult(Activity.RESULT_OK, intent);
                                        activity.finish();
                                    } else fragment.startActivityForResult(intent,
                                            4);
                                } else {
                                    // The browse style, or a fragment with no arguments, opens the
                                    // discipline list for the tapped sport.
                                    Analytics.trackEvent(AnalyticsCategory.TRICKS, "Change sport", sport);

                                    Navigator.openDisciplineList(activity,
                                            finalItem.getDescription(),
                                            finalItem.getSportId(),
                                            fragment, Navigator.RequestCode.NONE);
                                }
                            }
                        } else {
                            // The target fragment receives the chosen sportID through
                            // restoreState, and the back press then returns to it.
                            if (parentFragment instanceof StateRestorer) {
                                Bundle bundle = new Bundle();
                                bundle.putLong("sportID", finalItem.getSportId());
                                ((StateRestorer) parentFragment).restoreState(bundle);
                                activity.onBackPressed();
                            }
                        }
                    }
                }
            });
            return v;
        }
    }

    @Override
    public boolean isLoadingEnabled(String flag) {
        // Returns false for every flag.
        return false;
    }
}
