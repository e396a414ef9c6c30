/*
 * Shows one page of a tour; the page kind is the TourPage at the index given by the "WHAT"
 * argument. The disciplines page lists sports two per row as checkboxes, and each toggle is saved
 * right away. It is saved as a JSON array in AppPrefs, under USER_DISCIPLINES when MANAGE_ACCOUNT
 * is set and under the page name otherwise. When the activity intent carries the profile-bio flag,
 * toggles are written to the intent's DISCIPLINES list instead. A page with an image resource only
 * shows that picture, while the others list the adapter's items, and saveSelection stores the
 * checked survey slugs. updateNextButtonState enables the activity's next button only when a
 * selection exists; it runs on view creation, on resume and after each change, and onPause enables
 * the button again.
 */
package addmedia;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.databinding.font.Sport;
import app.databinding.font.SportTranslation;
import app.prefs.AppComponent;
import app.prefs.AppPrefs;
import app.profile.BioField;
import app.prefs.TrickRepository;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.TourActivity.TourPage;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.SportDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TourFragment extends Fragment {

    /**
     * Row data: the id is what saved selections are matched against, the code is sent to
     * analytics, and the name is the text shown.
     */
    public static interface Item{
        public long getId();

        public String getCode();

        public String getName();
    }

    private class ItemAdapter extends BaseAdapter {
        private final Item[] items;
        private final boolean manageAccount;

        /**
         * Built in onCreate, so the fragment arguments and the activity must already be available.
         * An arrayRes of 0 means the items come from the database, and any other value means they
         * come from string arrays.
         */
        public ItemAdapter() {
            manageAccount = getArguments().getBoolean("MANAGE_ACCOUNT", false);
            if (tourType.arrayRes == 0) {
                List<Sport> sports = AppComponent.getComponent()
                        .getDaoSession()
                        .getSportDao()
                        .queryBuilder()
                        .where(SportDao.Properties.IsReal.eq(true))
                        .orderAsc(SportDao.Properties.Seq)
                        .list();
                List<SportTranslation> translations = new ArrayList<>();
                for (Sport sport : sports) {
                    try {
                        // A sport whose translation lookup throws is skipped, so the item array
                        // can be shorter than the sports list. The order by Seq is kept.
                        translations.add(TrickRepository.getSportTranslation(sport.getId(), getActivity()));
                    }catch (RidersException e){
                        e.printStackTrace();
                    }
                }
                int i = 0;
                items = new Item[translations.size()];

                for (final SportTranslation translation : translations) {
                    // Sport items: the id is the sport id, the code is the sport name and the name
                    // is the translated description.
                    items[i++] = new Item() {
                        @Override
                        public long getId() {
                            return translation.getSportId();
                        }

                        @Override
                        public String getCode() {
                            return translation.getSport().getName();
                        }

                        @Override
                        public String getName() {
                            return translation.getDescription();
                        }
                    };
                }
            } else {
                String[] strings = getActivity().getResources().getStringArray(tourType.arrayRes);
                items = new Item[strings.length];
                int i = 0;
                // The slug array is read by the same index as the display strings, so it needs at
                // least as many entries as the display array.
                final String[] slugs = getActivity().getResources().getStringArray(tourType.slugArrayRes);
                for (final String string : strings) {
                    // The index is copied into a final local because i keeps changing. Each item's
                    // id is its position, and its code is the slug at that position.
                    final int tmp = i;
                    items[i++] = new Item() {
                        @Override
                        public long getId() {
                            return tmp;
                        }

                        @Override
                        public String getName() {
                            return string;
                        }

                        @Override
                        public String getCode() {
                            return slugs[tmp];
                        }
                    };
                }
            }
        }

        /**
         * Analytics are sent only during the tour itself, not while the account is being managed.
         */
        private void trackSportSelected(Item item) {
            if (!manageAccount)
                Analytics.logEventWithValue("Sport", item.getCode(), "Tour : Select sport");
        }

        @Override
        public int getCount() {
            // disciplines are shown two per row
            if (tourType == TourPage.TOUR_DISCIPLINES)
                return items.length / 2 + (items.length & 0x1);

            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return items[position].getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A single adapter serves only one page type, so a recycled convertView always has
                // the right layout.
                convertView = LayoutInflater.from(getActivity())
                        .inflate(tourType == TourPage.TOUR_DISCIPLINES ? R.layout.tour_discipline_item
                        : R.layout.tour_list_item, parent, false);

            }
            if (tourType == TourPage.TOUR_DISCIPLINES) {

                boolean fromProfile = getActivity()
                        .getIntent()
                        .getBooleanExtra("FROM_ROFILE_BIO_SCREEN", false);
                final CheckBox left = (CheckBox) convertView.findViewById(R.id.tourSportLeft);
                final CheckBox right = (CheckBox) convertView.findViewById(R.id.tourSportRight);
                // Listeners are removed before setChecked below. Otherwise rebinding a recycled
                // row would fire the previous row's listener and save a toggle nobody made.
                left.setOnCheckedChangeListener(null);
                right.setOnCheckedChangeListener(null);
                right.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/dinpromedium.otf"));
                left.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/dinpromedium.otf"));
                final boolean fromProfileFinal = fromProfile;
                String slugProfile[] = new String[]{};
                // Saved ids come from AppPrefs during the tour or account management. When the
                // screen was opened from the profile bio, they come from the intent's DISCIPLINES
                // extra.
                if (!fromProfile) {
                    String savedString;
                    if (manageAccount)
                        savedString = AppPrefs.getString2(getActivity(), "USER_DISCIPLINES");
                    else
                        savedString = AppPrefs.getString2(getActivity(), tourType.name());

                    // A missing value or the literal "none" means nothing has been chosen yet, so
                    // all boxes start unchecked.
                    if (savedString != null && !"none".equals(savedString)) {
                        try {
                            JsonArrayWrapper jsonSaved = new JsonArrayWrapper(savedString);
                            slugProfile = new String[jsonSaved.length()];
                            for (int i = 0; i < jsonSaved.length(); i++) {
                                slugProfile[i] = jsonSaved.getStringAt(i);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ArrayList<String> savedDisciplines = getActivity()
                            .getIntent()
                            .getStringArrayListExtra(BioField.DISCIPLINES.name());
                    if (savedDisciplines != null) {
                        slugProfile = new String[savedDisciplines.size()];
                        for (int i = 0; i < savedDisciplines.size(); i++) {
                                        slugProfile[i] = String
                                            .valueOf(savedDisciplines.get(i));
                        }
                    }
                }

                // Row p holds items 2p and 2p+1; for example, row 1 shows items 2 and 3.
                final Item leftItem = items[position * 2];
                boolean clickedLeft = false;
                for (String sportId : slugProfile) {
                    // Saved entries are decimal id strings, so an item with id 7 matches the entry
                    // "7".
                    if (sportId.equals(String.valueOf(leftItem.getId()))) {
                        clickedLeft = true;
                        break;
                    }
                }

                left.setChecked(clickedLeft);
                left.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            trackSportSelected(leftItem);

                        // On the tour path the preference is updated first, and then the next
                        // button is re-evaluated against the new value.
                        if (!fromProfileFinal) {
                            AppPrefs.updateSlugs(getActivity(),
                                    leftItem,
                                    isChecked,
                                    manageAccount ? "USER_DISCIPLINES" : tourType.name());
                            updateNextButtonState();
                        } else {
                            // On the profile path the id is toggled in the intent's list: it is
                            // removed if present and added if it is now checked. The list is then
                            // written back, so later rebinds and other readers of the intent see
                            // the change.
                            ArrayList<String> savedDisciplines = getActivity()
                                    .getIntent()
                                    .getStringArrayListExtra(BioField.DISCIPLINES.name());
                            if (savedDisciplines == null || savedDisciplines.isEmpty()) {
                                savedDisciplines = new ArrayList<>();
                            }
                            String code = String.valueOf(leftItem.getId());
                            if (savedDisciplines.contains(code)) {
                                savedDisciplines.remove(code);
                            } else if (isChecked) {
                                savedDisciplines.add(code);
                            }
                            getActivity().getIntent()
                                    .putStringArrayListExtra(BioField.DISCIPLINES.name(),
                                            savedDisciplines);
                        }

                    }
                });

                left.setText(leftItem.getName());
                // With an odd count the last row has no right item. For example, with 5 items, row
                // 2 checks 5 < 5, which is false, so that box is made INVISIBLE and keeps its
                // space rather than collapsing the row.
                if (position * 2 + 1 < items.length) {
                    right.setVisibility(View.VISIBLE);

                    final Item rightItem = items[position * 2 + 1];
                    right.setText(rightItem.getName());
                    boolean clickedRight = false;
                    for (String sportId : slugProfile) {
                        if (sportId.equals(String.valueOf(rightItem.getId()))) {
                            clickedRight = true;
                            break;
                        }
                    }
                    right.setChecked(clickedRight);
                    right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) trackSportSelected(rightItem);

                            if (!fromProfileFinal) {

                                AppPrefs.updateSlugs(getActivity(),
                                        rightItem,
                                        isChecked,
                                        manageAccount ? "USER_DISCIPLINES"
                                                : tourType.name());

                                updateNextButtonState();
                            } else {
                                ArrayList<String> savedDisciplines = getActivity()
                                        .getIntent()
                                        .getStringArrayListExtra(BioField.DISCIPLINES.name());
                                if (savedDisciplines == null || savedDisciplines.isEmpty()) {
                                    savedDisciplines = new ArrayList<>();
                                }
                                String code = String.valueOf(rightItem.getId());
                                if (savedDisciplines.contains(code)) {
                                    savedDisciplines.remove(code);
                                } else if (isChecked) {
                                    savedDisciplines.add(code);
                                }
                                getActivity().getIntent()
                                        .putStringArrayListExtra(BioField.DISCIPLINES.name(),
                                                savedDisciplines);
                            }
                        }
                    });
                } else {
                    right.setVisibility(View.INVISIBLE);
                }

            } else {
                // Outside the disciplines page, the inflated layout root is itself the
                // CheckedTextView.
                CheckedTextView textView = (CheckedTextView) convertView;
                final String text = items[position].getName();
                textView.setText(text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/dinpromedium.otf"));
            }

            return convertView;
        }

    }

    private TourPage tourType;

    private ItemAdapter adapter;

    /**
     * Reads USER_DISCIPLINES when managing the account and the tour key otherwise; when the
     * selection cannot be read the button is disabled.
     */
    private void updateNextButtonState() {
        Activity activity = getActivity();
        if (activity != null) {
            boolean enabled = true;
            // Only the disciplines and survey pages can disable the button, and any other page
            // leaves it enabled.
            if (tourType == TourPage.TOUR_DISCIPLINES) {
                String savedSportsString = AppPrefs.getString2(activity,
                        adapter.manageAccount ? "USER_DISCIPLINES" : tourType.name());
                JsonArrayWrapper sportsSaved = null;
                // An empty array or a parse failure disables the button, as does "none".
                if (!"none".equals(savedSportsString)) {
                    try {
                        sportsSaved = new JsonArrayWrapper(savedSportsString);
                        if (sportsSaved.length() == 0) enabled = false;
                    } catch (JSONException e) {
                        enabled = false;
                        e.printStackTrace();
                    }
                } else {
                    enabled = false;
                }

            } else if (tourType == TourPage.SURVEY) {
                // The survey page is enabled only if at least one list position is checked.
                // indexOfValue returns -1 when none is checked. With no view yet, the button stays
                // enabled.
                View view = getView();
                if (view != null) {
                    enabled = false;
                    ListView list = (ListView) view.findViewById(R.id.tourSelectList);
                    SparseBooleanArray checked = list.getCheckedItemPositions();
                    int checkedPosition = checked.indexOfValue(true);
                    if (checkedPosition >= 0) enabled = true;
                }
            }
            // The button belongs to the activity layout rather than the fragment, so it is looked
            // up there. If the layout has no such button, nothing happens.
            View nextButton = activity.findViewById(R.id.tourNextButton);

            if (nextButton != null) {
                nextButton.setEnabled(enabled);
            }
        }
    }

    /**
     * Clears both the bitmap and the drawable so the picture is no longer held by the view. This
     * needs the fragment's view to exist.
     */
    public void clearPicture() {
        ImageView view = (ImageView) getView().findViewById(R.id.tourPic);
        view.setImageBitmap(null);
        view.setImageDrawable(null);
    }

    public void saveSelection() {
        // Only the survey page is saved here, because discipline selections are already stored on
        // each toggle.
        if (tourType == TourPage.SURVEY) {

            ListView list = (ListView) getView().findViewById(R.id.tourSelectList);
            final String[] reasons = getActivity().getResources()
                    .getStringArray(tourType.slugArrayRes);
            SparseBooleanArray checked = list.getCheckedItemPositions();
            int length = list.getCount();
            final JSONArray reasonsArr = new JsonArrayWrapper();
            for (int i = 0; i < length; i++) {
                // Checked positions map to slugs at the same index. For example, positions 0 and 2
                // being checked stores the JSON array of slugs 0 and 2 under the page name.
                if (checked.get(i)) {
                    final String reason = reasons[i];
                    reasonsArr.put(reason);
                }
            }
            AppPrefs.putString2(getActivity(), tourType.name(), reasonsArr.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The int is an ordinal into TourPage, and a missing "WHAT" key reads as 0. With no
            // arguments at all, tourType stays null.
            tourType = TourPage.values()[getArguments().getInt("WHAT")];
        }

        // The adapter is created before any view exists, because it only needs the page type, the
        // arguments and the resources.
        adapter = new ItemAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without a container no view is created, so onViewCreated does not run.
        if (container == null) return null;
        return inflater.inflate(R.layout.tour_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if (activity != null) {
            View next = activity.findViewById(R.id.tourNextButton);
            // The button is enabled again on pause so that a page which disabled it does not leave
            // it disabled for the next page.
            if (next != null) next.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNextButtonState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lv = (ListView) view.findViewById(R.id.tourSelectList);
        if (tourType == TourPage.TOUR_DISCIPLINES) {
            // The checkboxes in each row keep their own state, so list-level choice and clicks are
            // turned off.
            lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
            lv.setOnItemSelectedListener(null);
            lv.setOnItemClickListener(null);
            lv.setAdapter(this.adapter);
        } else if (tourType.imageRes != -1) {
            view.setBackgroundColor(0xffffffff);
            lv.setVisibility(View.GONE);
            ImageView picture = (ImageView) view.findViewById(R.id.tourPic);
            picture.setVisibility(View.VISIBLE);
            picture.setImageResource(tourType.imageRes);
        } else {
            final String[] reasons = getActivity().getResources()
                    .getStringArray(tourType.slugArrayRes);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A reason is logged only when the click turns the item on, and not while the
                    // account is being managed. The button state is re-evaluated on every click
                    // either way.
                    if (!getArguments().getBoolean("MANAGE_ACCOUNT", false)
                            && (view instanceof CheckedTextView) && ((CheckedTextView) view)
                                    .isChecked()) //on click turns it on
                    {
                        final String reason = reasons[position];
                        Analytics.logEventWithValue("Reason",
                                reason,
                                "Tour : Select reason");
                    }
                    updateNextButtonState();
                }
            });

            lv.setAdapter(this.adapter);
        }
        // Sets the initial button state once the list is set up, since the survey check reads the
        // list's checked positions.
        updateNextButtonState();
    }
}
