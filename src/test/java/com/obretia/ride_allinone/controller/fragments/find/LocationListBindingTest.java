package com.obretia.ride_allinone.controller.fragments.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.presenter.response.PopularCity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.databinding.LocationItemBinding;
import app.databinding.SearchListBinding;

@RunWith(RobolectricTestRunner.class)
public class LocationListBindingTest {

    @Test
    public void locationListShowsEachCityWithItsIconAndColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FindLocationFragment host = new FindLocationFragment();
        LocationFilters filters = new LocationFilters(null, host);
        PopularCity city = new PopularCity();
        city.setName("Lyon");
        city.setPlaceId("lyon-id");
        filters.locations.add(new LocationItemModel(R.drawable.find_riders_location_pin, R.color.findRidersGrey, city, host));

        SearchListBinding list = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.find_riders_location_list, null, false);
        list.setViewModel(filters);
        list.executePendingBindings();

        View row = list.listView.getAdapter().getView(0, null, list.listView);
        LocationItemBinding item = DataBindingUtil.getBinding(row);
        assertEquals("Lyon", item.titleView.getText().toString());
        assertEquals(R.drawable.find_riders_location_pin, shadowOf(item.iconView.getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(activity, R.color.findRidersGrey), item.titleView.getCurrentTextColor());
        assertEquals(View.GONE, item.checkView.getVisibility());
    }
}
