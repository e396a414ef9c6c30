/*
 * Shows one add-media row in the feed. The holder is inflated from the add-photo-or-video layout
 * and bound with the current user's avatar, taken from preferences and scaled to the small size. A
 * tap anywhere on the row records a feed analytics event carrying the user id, then opens the
 * add-media screen.
 */
package app.explore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import app.prefs.AppPrefs;
import app.prefs.ImageLoader;
import app.prefs.PictureUtils;

import app.recycler2.HostContext;

import app.recycler2.BaseAdapter2;

public class AddMediaAdapter extends BaseAdapter2<AddMediaHolder> {

    private final Fragment fragment;


    public AddMediaAdapter(HostContext host, Fragment fragment) {
        super(host);
        this.fragment = fragment;
    }

    @Override
    public AddMediaHolder onCreateViewHolder(ViewGroup parent){
        return new AddMediaHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_add_photo_or_video_item,parent,false));
    }

    @Override
    public void onBindViewHolder(AddMediaHolder holder,int position){
        // The stored photo URL is rescaled to the small size before loading; rider_default and the
        // fragment are passed to ImageLoader along with it.
        String photo = PictureUtils.scaleUrl(AppPrefs.getUserPhoto(holder.getContext()), holder.getContext(), PictureUtils.PictureSize.SMALL);
        ImageLoader.load(fragment, photo, holder.avatar, R.drawable.rider_default, true, null);

        // The listener is set again on every bind, so a recycled holder does not keep an old one;
        // the position argument plays no part.
        holder.itemView.setOnClickListener(v -> trackAndOpenAddMedia(holder, v));
    }

    private static void trackAndOpenAddMedia(AddMediaHolder holder, View v) {
        // Concatenating with an empty string turns the uid into its text form for the event label.
        Analytics.trackEvent(AnalyticsCategory.FEED, "Add media", "" + AppPrefs.getUid(holder.getContext()));
        Navigator.openAddMedia(holder.getContext());
    }
}
