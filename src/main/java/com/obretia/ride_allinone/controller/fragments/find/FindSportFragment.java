/*
 * Shows a selectable list of sports, loading it from SportRepository on an io thread and
 * delivering it on the main thread through this fragment's Observer methods, which prepend an
 * entry with id 0 for all sports. The list lives in a SportListState bound to the layout and is
 * written to and read back from the instance state, so a restored list skips the load. While the
 * fragment is resumed, an update-finished local broadcast clears the list and loads it again.
 * Choosing a sport passes its id and name to the target fragment in a Bundle and then goes back.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;

import java.util.ArrayList;
import java.util.List;

import addmedia.BaseFragment2;
import addmedia.StateRestorer;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import app.databinding.SportListBinding;
import app.prefs.AppPrefs;


import me.tatarka.bindingcollectionadapter2.ItemBinding;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import app.prefs.TrickRepository;

public class FindSportFragment extends BaseFragment2 implements rx.Observer<List<SportItemModel>> {


    private rx.Subscription subscription;
    private SportListBinding binding;

    /**
     * Bound view model: items backs the list and itemBinding ties each item to the sport item
     * layout.
     */
    public static class SportListState {
        public final ObservableList<SportItemModel> items = new ObservableArrayList<>();

        public final ItemBinding<SportItemModel> itemBinding = ItemBinding.of(18, R.layout.find_riders_sport_item);
    }

    private SportListState state;
    private BroadcastReceiver updateReceiver;

    @Override
    protected ScreenName createTracker() {
        return ScreenName.FIND_RIDERS_SPORTS;
    }

    /**
     * Loads only into an empty list, so items restored in onCreate or already shown are not added
     * twice; the subscription is kept so onDetach can cancel it.
     */
    private void loadSports() {
        if (state.items.isEmpty()) {
            subscription = SportRepository.load(AppPrefs.getAppLanguage(getActivity()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this);
        }
    }


    /**
     * These readers and the writer use the same selection keys; arguments must not be null.
     */
    static long getSelectedSportIndex(Bundle arguments, long defaultValue) {
        return arguments.getLong("SELECTED_SPORT_INDEX", defaultValue);
    }

    static String getSportStrings(Bundle arguments, String defaultValue) {
        return arguments.getString("SPORT_STRINGS", defaultValue);
    }

    public static void putSelectedSportIndex(Bundle args, long indexOfSelectedItem) {
        args.putLong("SELECTED_SPORT_INDEX", indexOfSelectedItem);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(List<SportItemModel> items) {
        // Marks the item whose sportId equals the SELECTED_SPORT_INDEX argument, which defaults to
        // 0. An argument of 3 selects sport 3 and leaves the all-sports entry unselected, while no
        // arguments select only the all-sports entry. Each item is given this fragment as its
        // sport.
        final Bundle arguments = getArguments();
        long selected = 0;
        if (arguments != null) {
            selected = arguments.getLong("SELECTED_SPORT_INDEX", 0);
        }
        for (SportItemModel item : items) {
            item.setSelected(item.sportId == selected);
            item.sport = this;
            state.items.add(item);
        }
        // id 0 stands for all sports
        state.items.add(0, new SportItemModel(0,
                getString(R.string.findRidersFilterAllSports), this, selected == 0));
    }

    public void selectSport(long position, String name) {
        // Analytics gets "all" for position 0 and otherwise the sport name from TrickRepository; a
        // RidersException there is only logged, so the selection still goes through.
        try {
            Analytics.trackEvent(AnalyticsCategory.SEARCH,
                    "Sport : Select", position == 0 ? "all" : TrickRepository.getSport(position).getName());
        } catch (RidersException e) {
            e.printStackTrace();
        }
        // The choice reaches the caller only when the target fragment is a StateRestorer; the
        // Bundle carries the id and display name under the same keys the static readers use.
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof StateRestorer) {
            Bundle args = new Bundle();
            args.putLong("SELECTED_SPORT_INDEX", position);
            args.putString("SPORT_STRINGS", name);
            ((StateRestorer) targetFragment).restoreState(args);
        }
        // Leaves the picker after selecting; a RidersException here is only logged.
        try {
            getActivityOrThrow().onBackPressed();
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = new SportListState();
        // Restored items are given this new fragment instance as their sport before being listed.
        @SuppressWarnings("unchecked")
        ArrayList<SportItemModel> sportItemModels = savedInstanceState != null ?
                savedInstanceState.<SportItemModel>getParcelableArrayList("SPORT_STRINGS") : null;
        if (sportItemModels != null) {
            for (SportItemModel item : sportItemModels) {
                item.sport = this;
                state.items.add(item);
            }
        }
        // The list is cleared first because loadSports does nothing while it holds items.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final SportListState sportState = getSportState(FindSportFragment.this);
                sportState.items.clear();
                reloadSports(FindSportFragment.this);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.find_riders_sport_list, container, false);
        binding.setSportViewModel(state);
        loadSports();
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling stops onNext from running on a detached fragment, where getString would fail.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onPause() {
        // The receiver is registered only between onResume and onPause, so a broadcast sent while
        // paused leaves the old items in place.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
                new IntentFilter("com.obretia.ride_allinone.update-finished"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole list is saved, including the all-sports entry, so after a restore onNext does
        // not run again and no second all-sports entry appears.
        if (!state.items.isEmpty()) {
            ArrayList<SportItemModel> items = new ArrayList<>(state.items.size());
            for (SportItemModel model : state.items) {
                items.add(model);
            }
            outState.putParcelableArrayList("SPORT_STRINGS", items);
        }
    }

    /**
     * Matches the id given to the entry prepended in onNext.
     */
    public static boolean isAllSports(long itemId) {
        return itemId == 0;
    }

    /**
     * These static accessors let the broadcast receiver reach this instance's state and loader.
     */
    static SportListState getSportState(FindSportFragment fragment) {
        return fragment.state;
    }

    static void reloadSports(FindSportFragment fragment) {
        fragment.loadSports();
    }
}
