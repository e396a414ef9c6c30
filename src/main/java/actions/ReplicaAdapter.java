/*
 * Supplies a grid of square media thumbnails for a list of Explorable items, each sized to a third
 * of the screen width. Clicking a tile logs an analytics event and opens the comments screen for
 * that item. Both ItemsListener callbacks just redraw the grid.
 */
package actions;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.model.Explorable;

import addmedia.BaseFragment;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.prefs.ImageLoader;
import app.prefs.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplicaAdapter extends BaseAdapter implements ItemsListener {
	private List<Explorable> items;
	private final BaseFragment fragment;
	private final Activity activity;
	private final int replicaSize;
  private final String title;

	public ReplicaAdapter(final List<Explorable> items, BaseFragment fragment, String title) {
    // Copying means the caller's list can change without affecting the adapter; a null argument
    // gives an empty list.
    this.items = (items == null ? new ArrayList<>() : new ArrayList<>(items));
		this.fragment = fragment;
		activity = fragment.getActivity();
		replicaSize = AppUtils.getScreenSize(activity).width;
    this.title = title;
	}

	/**
	 * Shows the default resource first so a recycled view never keeps its old picture, then starts
	 * a load only when the url is non-empty and the view exists.
	 */
	private void loadImage(ImageView iv, String url, int defaultResource) {
		if (iv != null) {
			iv.setImageResource(defaultResource);
		}

		if (url != null && !"".equals(url) && iv != null) {
			ImageLoader.load(fragment, url,
          iv, defaultResource);
		}
	}

	@Override
	public void onItemToggled(long mediaId) {
		notifyDataSetChanged();
	}

	@Override
	public void onDataChanged() {
		notifyDataSetChanged();
	}

	/**
	 * Swaps in a copy without notifying, so rows update only after onDataChanged or
	 * notifyDataSetChanged; a null list throws.
	 */
	public void replaceItems(List<Explorable> items) {
		this.items = new ArrayList<>(items);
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
		// Inflates a new view only when there is none to recycle.
		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.replica_item, parent, false);
		}

		ImageView iv = (ImageView) convertView.findViewById(R.id.replicaIv);
		ImageView videoMark = (ImageView) convertView.findViewById(R.id.replicaVideoMarker);
		final Explorable explorable = items.get(position);

		// The video marker shows on every item that is not a staff pick.
		videoMark.setVisibility(explorable.isStaffPick() ? View.GONE : View.VISIBLE);
		String url = PictureUtils.scaleUrl(explorable.getTimestamp(), activity, PictureUtils.PictureSize.MEDIUM);
		android.view.ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
		// Fits three tiles per row with 2 taken off each; for example, width 1080 gives 358 per
		// side, and both the image and the cell are set to that size.
		int size = (replicaSize / 3) - 2;
		layoutParams.height = size;
		layoutParams.width = size;
		convertView.getLayoutParams().width = size;
		convertView.getLayoutParams().height = size;
		iv.setImageResource(R.drawable.empty);
		loadImage(iv, url, R.drawable.grey_bg);
		convertView.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onClicked(View v) {
        // The label gains " : Replies" only on the replies list screen; the logged value is the
        // title, a slash and the media id.
        StringBuilder label = new StringBuilder("Select reply");
        if (fragment.getTracker() == ScreenName.REPLIES_LIST){
          label.append(" : ").append("Replies");
        }
        Analytics.trackEvent(
            AnalyticsCategory.TRICKS,
            label.toString(),
            title + " / " + explorable.getMediaId());
				Navigator.openCommentsFor(activity, fragment, explorable);
			}
		});
		return convertView;
	}

}
