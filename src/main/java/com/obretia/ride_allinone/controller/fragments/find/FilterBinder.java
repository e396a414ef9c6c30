/*
 * Holds the place and sport names that the coach list's filter header shows, read from a filter
 * bundle through FindRiderViewModel, and forwards header taps to CoachListFragment.openFilter.
 * bind can run again with new filters, and when given a binding it also caps one header view's
 * width after the next layout pass.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.databinding.CoachListBinding;
import app.prefs.AppUtils;

import com.obretia.ride_allinone.controller.exception.RidersException;

public class FilterBinder {

    private final CoachListFragment fragment;
    private String placeName;
    /**
     * True only when both names are non-empty, whereas hasAnyFilter needs just one.
     */
    private boolean hasPlace;
    private String sportName;
    private boolean hasAnyFilter;

    /**
     * Binds without a binding, so only names and flags are set here; the fragment passes its
     * binding in later calls.
     */
    FilterBinder(Bundle arguments, CoachListFragment fragment) {
        this.fragment = fragment;
        this.bind(arguments, null);
    }

    private void setPlaceName(String placeName) {
        this.placeName = placeName;
        updateFlags();
    }

    private void setSportName(String sportName) {
        this.sportName = sportName;
        updateFlags();
    }

    private void updateFlags() {
        // Example: a place name with an empty sport name gives hasPlace false and hasAnyFilter
        // true.
        this.hasPlace = placeName != null && !placeName.isEmpty() && sportName != null && !sportName.isEmpty();
        this.hasAnyFilter = (placeName != null && !placeName.isEmpty()) || (sportName != null && !sportName.isEmpty());
    }

    public void bind(final Bundle bundle, final CoachListBinding binding) {
        // The current location and all-sports resolve to null, so they count as no filter.
        setPlaceName(FindRiderViewModel.resolvePlaceNameArg(bundle, null));
        setSportName(FindRiderViewModel.resolveSportNameArg(bundle, null));
        if (binding != null) {
            try {
                final int screenWidth = AppUtils.getScreenSize(fragment.getSettings()).width;
                ViewTreeObserver viewTreeObserver = binding.getRoot().getViewTreeObserver();
                // A dead observer cannot take listeners, so the sizing is skipped.
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Removes itself first so the width is computed once, on the
                                    // first layout pass after bind.
                                    AppUtils.removeLayoutListener(binding.getRoot(), this);
                                    // measure(0, 0) measures without constraints, giving each view
                                    // its natural width.
                                    binding.findRidersCoachAvatar.measure(0, 0);
                                    binding.noResultsText.measure(0, 0);
                                    binding.emptyText.measure(0, 0);
                                    // The search field gets the width left over by the other filter views
                                    binding.ridersCount.setMaxWidth(
                                            screenWidth - binding.noResultsText.getMeasuredWidth()
                                                    - ((RelativeLayout.LayoutParams) binding.noResultsText.getLayoutParams()).leftMargin
                                                    - binding.emptyText.getMeasuredWidth() - binding.findRidersCoachAvatar.getMeasuredWidth()
                                                    - ((RelativeLayout.LayoutParams) binding.findRidersCoachAvatar.getLayoutParams()).rightMargin);
                                }
                            }
                    );
                }
            } catch (RidersException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasPlace() {
        return hasPlace;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getSportName() {
        return sportName;
    }

    public boolean hasAnyFilter() {
        return hasAnyFilter;
    }

    public void onFilterTapped() {
        fragment.openFilter();
    }
}
