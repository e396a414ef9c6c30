/*
 * Binds banner items into the details row layout. Each item's fields are read as a banner image
 * URL, a target URL, a caption and a width/height ratio. Most detail widgets are hidden, the
 * poster is sized to the screen width and loaded through the callbacks, and a tap or double tap
 * opens the target. Targets with the riders scheme go through Navigator as deep links; any other
 * URL opens in WebViewActivity with the caption.
 */
package app.explore;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.WebViewActivity;
import com.obretia.ride_allinone.model.Explorable;

import java.util.List;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import actions.ExplorableAdapter;
import app.prefs.DebouncedClickListener;

import app.recycler2.HostContext;

import app.recycler2.BaseAdapter2;

public class ExploreDetailsAdapter extends BaseAdapter2<ExploreDetailsHolder> {

    private List<Explorable> items;
    private final ExplorableAdapter.Callbacks listener;
    private final int screenWidth;

    public ExploreDetailsAdapter(HostContext host, List<Explorable> items, ExplorableAdapter.Callbacks listener, int screenWidth) {
        super(host);
        this.listener = listener;
        this.items = items;
        this.screenWidth = screenWidth;
    }

    @Override
    public ExploreDetailsHolder onCreateViewHolder(ViewGroup parent) {
        // No RequestManager is supplied, so the holder's glide field is null for these rows; the
        // image is loaded through listener.loadImage instead.
        return new ExploreDetailsHolder(null,LayoutInflater.from(parent.getContext()).inflate(R.layout.no_scroll_details, parent, false));
    }

    private void bindExplorable(String imageUrl, final String url, int screenWidth, ExploreDetailsHolder v,
                                final String caption, List<Long> ratio) {
        if (v.userHeader != null) {
            v.userHeader.itemView.setVisibility(View.GONE);
        }

        // A show-banner event is tracked on every bind, including rebinds of recycled rows.
        Analytics.trackEvent(AnalyticsCategory.FEED, "Show banner", "");

        v.detailsDelimiter.setVisibility(View.GONE);
        v.tricksLayout.setVisibility(View.GONE);
        v.trickToPost.setVisibility(View.GONE);
        v.trickLocation.setVisibility(View.GONE);
        v.selfComment.setVisibility(View.GONE);
        v.detailsButtons.setVisibility(View.GONE);

        int imageHeight = scaledHeight(screenWidth, ratio);

        // Setting the poster height from the ratio keeps the image's aspect at full screen width.
        v.media.poster.getLayoutParams().height = imageHeight;

        // Any video left in the recycled holder is released before the row is reused as a static
        // banner.
        DetailsAdapter.releaseVideo(v);

        v.media.playView.setVisibility(View.GONE);
        v.media.doubleLikeView.setVisibility(View.GONE);

        v.setComment(imageUrl);

        listener.loadImage(v.media.poster, imageUrl, R.drawable.empty, screenWidth, false, imageHeight);

        v.media.poster.setOnDoubleClickListener(() -> onDoubleClick(url,caption));
        v.media.poster.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                openUrl(url,caption);
            }
        });
    }

    /**
     * Returns screenWidth * height / width for a two-element [width, height] list. For example,
     * 1080 with [16, 9] gives 607. A null or wrongly sized list gives a square of screenWidth. The
     * product is taken in long before the int cast, and a width of zero throws ArithmeticException
     * from the division.
     */
    private int scaledHeight(int screenWidth, List<Long> ratio) {
        if ((null == ratio) || 2 != ratio.size()) {
            return screenWidth;
        }

        long height = ratio.get(1);
        long width = ratio.get(0);
        return (int) ((screenWidth * height) / width);
    }

    private void onDoubleClick(String url, String caption) {
        openUrl(url, caption);
    }

    private void openUrl(String url, String caption) {
        // A null target makes both tap and double tap do nothing.
        if (null == url) {
            return;
        }
        Uri uri = Uri.parse(url);
        // The scheme is compared without regard to case, so RIDERS also takes the deep-link path.
        if ("riders".equalsIgnoreCase(uri.getScheme())) {
            Navigator.openDeepLink(uri, listener.getSettings(), DetailsAdapter.asFragment(listener));
        } else {
            // listener.getSettings() serves as the Context that starts the activity; the caption
            // travels as the WebViewActivity_CAPTION extra and the URL as the intent data.
            listener.getSettings().startActivity(new Intent(listener.getSettings(), WebViewActivity.class).
                    putExtra("WebViewActivity_CAPTION", caption).
                    setData(Uri.parse(url)));
        }
    }

    @Override
    public void onBindViewHolder(ExploreDetailsHolder holder, int position) {

        // Positions 0 and 1 are the header and add-post rows, so items are shifted by two.
        Explorable item = items.get(position - 2);

        // Explorable getters are reused for banner fields: the timestamp holds the image URL, the
        // edit deadline the target URL, the discipline the caption and the tricks the ratio.
        final String bannerImageUrl = item.getTimestamp();
        final String bannerUrl = item.getEditDeadline();
        final String caption = item.getDiscipline();
        List<Long> ratio = item.getTricks();


        bindExplorable(bannerImageUrl, bannerUrl, screenWidth, holder, caption, ratio);
    }

}
