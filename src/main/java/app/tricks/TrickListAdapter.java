/*
 * Flattens a map of categories to tricks into one list of Votable rows, adding a category row
 * before each category's tricks when hubMode is on. Rows whose isSelected() is true are handled as
 * tricks, the rest as categories. With useTrickLayout, tapping a trick toggles its id in
 * selectedTrickIds (capped at five), redraws the attached trick views in the fragment and returns
 * the ids through Activity.setResult. Without it, trick rows are bound by the base class and
 * tapping opens the trick. updateTricks rebuilds the rows, leaving the selection as it is.
 */
package app.tricks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;

import actions.ItemClickListener;
import app.databinding.font.Category;
import app.databinding.font.CategoryTranslation;
import app.databinding.font.Trick;
import app.databinding.font.TrickTranslation;
import app.explore.DetailsAdapter;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.trick.CategoryListFragment;
import app.trick.TrickListFragment;
import app.trick.Votable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.prefs.TrickRepository;

public class TrickListAdapter extends BaseTrickAdapter {
    /**
     * Rows in the map's entry iteration order, rebuilt by loadTricks.
     */
    private final List<Votable> items;
    private final Activity activity;
    /**
     * The same flag is passed to the base class as isSport, where it also chooses between the
     * "sportID" and "categoryID" arguments.
     */
    private final boolean hubMode;
    private final boolean useTrickLayout;
    private final String categoryLabel;
    private final String sportLabel;
    /**
     * Ids of the tricks attached in "add tricks" mode.
     */
    private final List<Long> selectedTrickIds = new ArrayList<>();
    private final ViewGroup attachedTricksLayout;
    private final ItemClickListener attachListener;
    private Fragment fragment;

    public TrickListAdapter(Fragment fragment,
                            Map<Category, List<Trick>> categoriesAndTricks,
                            boolean isCategory,
                            boolean needTrickLayout,
                            Bundle savedInstanceState,
                            String sportLabel,
                            String categoryLabel) {

        super(savedInstanceState, fragment, isCategory);

        this.categoryLabel = categoryLabel;
        this.sportLabel = sportLabel;
        items = new ArrayList<>();
        activity = fragment.getActivity();

        this.fragment = fragment;
        this.hubMode = isCategory;
        useTrickLayout = needTrickLayout;

        // Needs the fragment's view to exist already, since the container is looked up once here.
        attachedTricksLayout = (ViewGroup) fragment.getView().findViewById(R.id.attachedTricks);
        // Handles taps on attached trick views: drops that id and republishes the remaining ids as
        // the activity result.
        attachListener = new ItemClickListener() {
            @Override
            public void onItemClick(TrickTranslation item) {
                removeTrickFromSelection(item.getTrickId(), this);

                // Return all selectedTricks back to the parent
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("trickID", AppUtils.toLongArray(selectedTrickIds)));
            }
        };

        // Ids preselected through the "trickID" argument; attached views are drawn only when at
        // least one exists.
        long[] longtrickIds = this.fragment.getArguments().getLongArray("trickID");
        if (longtrickIds != null) {
            for (long trickId : longtrickIds) {
                selectedTrickIds.add(trickId);
            }
        }

        if (selectedTrickIds.size() != 0) {
            DetailsAdapter.addTrickViews(attachedTricksLayout, selectedTrickIds, 0, 0, 0, attachListener);
        }

        loadTricks(categoriesAndTricks);
    }

    /**
     * Lookup failures only print a stack trace and skip that row, so the list can be shorter than
     * the input.
     */
    private void loadTricks(Map<Category, List<Trick>> categoriesAndTricks) {
        String currentLocale = AppPrefs.getAppLanguage(activity);

        for (Map.Entry<Category, List<Trick>> categoryWithTricks : categoriesAndTricks.entrySet()) {
            if (hubMode) {
                // For hub
                CategoryTranslation item;

                try {
                    item = TrickRepository.getCategoryTranslation(categoryWithTricks.getKey().getId(), currentLocale);
                    items.add(CategoryListFragment.wrapTrick(item));
                } catch (RidersException e) {
                    e.printStackTrace();
                }
            }

            for (Trick trick : categoryWithTricks.getValue()) {
                TrickTranslation item;

                try {
                    item = TrickRepository.getTranslation(trick.getId(), currentLocale);
                    items.add(CategoryListFragment.wrapCategory(item));
                } catch (RidersException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void removeTrickFromSelection(long trickId, ItemClickListener listener) {
        // The long argument is boxed, so this calls remove(Object) and deletes the first equal id
        // rather than an element at an index.
        selectedTrickIds.remove(trickId);

        // Hide all attached trick views and add the remaining ones again.
        for (int i = 0; i < attachedTricksLayout.getChildCount(); i++) {
            // Old views are hidden rather than removed before views for the remaining ids are
            // added.
            attachedTricksLayout.getChildAt(i).setVisibility(View.GONE);
        }
        DetailsAdapter.addTrickViews(attachedTricksLayout, selectedTrickIds, 0, 0, 0, listener);

        // Refreshes the list so the add markers match the new selection.
        notifyDataSetChanged();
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
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout choice is fixed for the adapter, so a recycled convertView always has the
            // expected layout.
            convertView = LayoutInflater.from(activity).inflate(useTrickLayout ? R.layout.trick_item : R.layout.ext_trick_item, parent, false);
        }

        final Votable votable = items.get(position);

        if (useTrickLayout) {
            // Show ADD marker for added tricks
            convertView.findViewById(R.id.addTrickMarker).setVisibility(votable.isSelected() && selectedTrickIds.contains(votable.getId()) ? View.VISIBLE : View.GONE);
            ((ImageView) convertView.findViewById(R.id.progressIv)).setVisibility(View.GONE);
            TextView nameView = (TextView) convertView.findViewById(R.id.trickName);
            nameView.setText(votable.isSelected() ? votable.getName() : votable.getName().toUpperCase(Locale.US));
            nameView.setTextSize(votable.isSelected() ? 20 : 14);
            // 12 dp converted to pixels, e.g. 24 px at a density of 2.0; tricks get 12 dp vertical
            // padding and categories 4 dp.
            int nameLef12 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics()));
            nameView.setPadding(nameLef12, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, votable.isSelected() ? 12 : 4, activity.getResources().getDisplayMetrics())), nameLef12, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, votable.isSelected() ? 12 : 4, activity.getResources().getDisplayMetrics())));
            convertView.findViewById(R.id.howToIcon).setVisibility(View.INVISIBLE);
            convertView.setBackgroundResource(votable.isSelected() ? R.drawable.trick_search_selector : R.drawable.category_search_selector);
            // A new listener is set on each bind so it captures the votable of the row now shown.
            convertView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View view) {
                    if (votable.isSelected()) {
                        // Trick
                        if (!selectedTrickIds.contains(votable.getId())) {
                            // Add trick to visible markers
                            if (selectedTrickIds.size() > 4) {
                                Toast.makeText(activity, R.string.tricks5, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The id is added before opening, so the opened trick receives the
                            // updated list; it stays selected even when the root view is null.
                            selectedTrickIds.add(votable.getId());

                            // Open trick window
                            View rootView = fragment.getView();

                            if (rootView != null) {
                                TrickListFragment.openTrick(activity, votable, fragment, view, (RelativeLayout) rootView.findViewById(R.id.attachedTricks), selectedTrickIds, attachListener, sportLabel, "All tricks");
                            }
                        } else {
                            // Remove tricks.
                            removeTrickFromSelection(votable.getId(), attachListener);
                        }

                        // Return all selectedTricks back to the parent
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("trickID", AppUtils.toLongArray(selectedTrickIds)));
                    }
                }
            });

        } else {
            // Trick rows reuse the base class binding; category rows only show their name on a
            // dark background.
            if (votable.isSelected()) {
                // Trick
                bindTrick(convertView, (TrickTranslation) votable.getPayload(), fragment);
            } else {
                // Category
                convertView.findViewById(R.id.trickItemTrickLayout).setVisibility(View.GONE);
                convertView.findViewById(R.id.trickItemCategoryName).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.trickItemCategoryName)).setText(votable.getName());
                convertView.setBackgroundColor(AppUtils.getColorCompat(activity, R.color.wscAlmostBlack));
            }

            // Open trick window
            convertView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View view) {
                    if (votable.isSelected()) {
                        // In browsing mode the trick opens with no attach container or listener
                        // and with categoryLabel instead of the fixed "All tricks" label.
                        TrickListFragment.openTrick(activity, votable, fragment, view, null, selectedTrickIds, null, sportLabel, categoryLabel);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Clearing first keeps loadTricks from appending duplicates to the old rows.
     */
    public void updateTricks(Map<Category, List<Trick>> categoriesAndTricks) {
        items.clear();
        loadTricks(categoriesAndTricks);
        notifyDataSetChanged();
    }
}
