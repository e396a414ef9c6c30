/*
 * Screen for one coach search result. The caller stores a CoachItem in the fragment arguments with
 * putCoach. onCreateView then binds a CoachOfferViewModel to the coach_offer layout and loads the
 * coach's photo into the avatar.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.presenter.response.CoachItem;

import addmedia.BaseFragment;
import app.analytics.ScreenName;
import app.databinding.CoachOfferBinding;
import app.prefs.AppPrefs;
import app.prefs.ImageLoader;

/**
 * Coach detail: the offer card of one coach search result, from which the rider can open the
 * coach's profile or write to the coach.
 */
public class CoachDetailFragment extends BaseFragment {

    /**
     * Must be called on the arguments before the fragment is attached; getCoach, getCoachId and
     * onCreateView all read "COACH" from them.
     */
    public static void putCoach(CoachItem coach, Bundle args) {
        args.putParcelable("COACH", coach);
    }

    private CoachItem getCoach() {
        return getArguments().getParcelable("COACH");
    }

    /**
     * Requires the coach to have a user; onCreateView guards that case, and this method does not.
     */
    public long getCoachId() {
        return getCoach().getCoach().getUser().getUserId();
    }

    @Override
    protected ScreenName createTracker() {
        return ScreenName.FIND_RIDERS_COACH;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CoachOfferBinding binding = DataBindingUtil.inflate(inflater, R.layout.coach_offer, container, false);
        CoachItem item = getCoach();
        // The signed-in user's id lets the view model hide the contact link on the user's own
        // offer.
        binding.setCoachOfferViewModel(new CoachOfferViewModel(item, this, AppPrefs.getUid(getActivity())));
        // A coach without a user gets no photo load.
        if (item.getCoach().getUser() != null) {
            ImageLoader.load(this, item.getCoach().getUser().getPhoto(), binding.coachOfferAvatar,
                    R.drawable.find_riders_rider_default, true, null);
        }
        return binding.getRoot();
    }
}
