/*
 * Builds, only when subscribed, the sport filter items from the stored sports in their Seq column
 * order, each titled with its description in the given language.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.SportDao;

import java.util.ArrayList;
import java.util.List;

import app.databinding.font.Sport;
import app.prefs.AppComponent;
import app.prefs.TrickRepository;
import rx.Observable;

/**
 * The stored sports, in catalogue order, as items of the sport filter; titles in the given language.
 */
public class SportRepository {
    public static Observable<List<SportItemModel>> load(final String language) {
        // fromCallable defers the database query and the translation lookups until subscription,
        // so they run on whichever scheduler the subscriber picks and run again for every new
        // subscriber.
        return Observable.fromCallable(() -> {
            List<SportItemModel> items = new ArrayList<>();
            for (Sport sport : AppComponent.getComponent().getDaoSession().getSportDao().queryBuilder()
                    .orderAsc(SportDao.Properties.Seq).list()) {
                try {
                    // The third argument is always null here, so every item is created with that
                    // value unset.
                    items.add(new SportItemModel(sport.getId(), TrickRepository.getSportTranslation(sport.getId(), language).getDescription(), null));
                } catch (RidersException e) {
                    // A sport whose translation lookup throws is logged and left out, so the list
                    // can be shorter than the sports table without any error reaching the
                    // subscriber.
                    e.printStackTrace();
                }
            }
            return items;
        });
    }
}
