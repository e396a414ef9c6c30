/*
 * Binds photo and video items into detail cards: a sized poster image, a tap-to-play video view,
 * trick labels, location, badges, like and comment counts, and a per-item action menu.
 * onBindViewHolder preloads nearby images through one Glide RequestManager and then hands each
 * item to the static bindItem, which wires every view of the holder and its listeners. The only
 * state carried between binds lives in the recycled holder: the lazily created video view in
 * holder.media and the trick label children of tricksLayout. bindItem therefore releases any old
 * video view and resets or hides reused labels before showing the new item.
 */
package app.explore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.VideoActivity;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.ExploreVideo;
import com.obretia.ride_allinone.model.Location;
import com.obretia.ride_allinone.model.Photo;
import com.obretia.ride_allinone.model.TrickDao;
import com.obretia.ride_allinone.model.User;
import com.obretia.ride_allinone.utils.cdntrack.CdnReport;
import com.obretia.ride_allinone.utils.cdntrack.CdnTrackListener;
import com.obretia.ride_allinone.view.CustomVideoView;
import com.obretia.ride_allinone.view.UrlSpanNoUnderline;

import actions.ExplorableAdapter;
import actions.ItemClickListener;
import actions.ItemsListener;
import actions.ViewState;

import addmedia.FeedFragment;
import addmedia.UserActivityFragment;

import app.recycler2.BaseAdapter2;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import com.obretia.ride_allinone.controller.BaseActivity;
import app.fonts.TrickBinder;
import org.greenrobot.greendao.AbstractDao;
import app.databinding.font.Trick;
import app.databinding.font.TrickTranslation;
import requests.ApiUrls;
import app.prefs.AppComponent;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.prefs.ExplorableQueue;
import app.prefs.ImageLoader;
import app.prefs.PictureUtils;
import app.prefs.TrickRepository;
import app.explore.ShareAction;

import dialogs.ListDialogFragment;

import com.bumptech.glide.request.RequestOptions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Adapter for one card per Explorable, where adapter position p shows items.get(p - 2). Most of
 * the binding is in static methods, so other adapters can reuse it with their own holder and
 * flags.
 */
public class DetailsAdapter extends BaseAdapter2<ExploreDetailsHolder> {

    /**
     * One Glide manager shared by the preload loop and by every holder this adapter creates.
     * Because holders get it, bindItem takes the holder.glide path for them.
     */
    private final RequestManager requests;
    private final ExplorableAdapter.Callbacks callbacks;
    private final ExplorableAdapter host;
    /**
     * Data list; the adapter position is the index plus two, as used in onBindViewHolder.
     */
    private List<Explorable> items;
    private final String screenName;
    private final boolean showComments;
    /**
     * Chooses the MEDIA_ITEM analytics category over FEED. When set, the shared menu listener does
     * nothing and all tricks are laid out in one pass.
     */
    private boolean showHeader;
    private final boolean showActions;
    private final String feedTitle;
    /**
     * Card width in pixels; the poster and video height is pageSize divided by the item's aspect
     * ratio.
     */
    private final int pageSize;

    public DetailsAdapter(ExplorableAdapter host, List<Explorable> items, boolean showHeader,
                          String screenName, boolean showComments, boolean showActions, String feedTitle,
                          ExplorableAdapter.Callbacks callbacks, int pageSize) {
        super(host);
        this.host = host;
        this.items = items;
        this.showHeader = showHeader;
        this.screenName = screenName;
        this.showComments = showComments;
        this.showActions = showActions;
        this.feedTitle = feedTitle;
        this.callbacks = callbacks;
        this.pageSize = pageSize;
        // Glide is scoped to the fragment behind callbacks, or gets null when callbacks is not a
        // Fragment.
        requests = Glide.with(asFragment(callbacks));
    }

    @Override
    public void onBindViewHolder(ExploreDetailsHolder holder, int position) {
        // Preloading runs only on every third position (3, 6, 9 …) inside the data count, so a
        // fast scroll does not start a batch on every bind.
        if (position % 3 == 0 && position > 0 && position < getDataCount()) {
            // Preload images of the items around the current position
            for (int i = position > 5 ? position - 6 : 0;
                 i < position + 6 && i < items.size() - 2; i++) {
                Explorable explorable = items.get(i);
                ExplorableAdapter.isCommonItem(explorable);
                // The string from getTimestamp() is used as the image path, scaled to LARGE and
                // resolved the same way bindItem does it, so the preloaded entry can match the
                // later load.
                String image = explorable.getTimestamp();
                image = PictureUtils.scaleUrl(image, callbacks.getSettings(), PictureUtils.PictureSize.LARGE);
                String imageUrl = ImageLoader.resolveUrl(image);
                requests.asDrawable().load(imageUrl)
                        .apply(RequestOptions.fitCenterTransform())
                        .apply(RequestOptions.placeholderOf(R.drawable.empty))
                        .apply(RequestOptions.errorOf(R.drawable.empty))
                        .apply(RequestOptions.centerCropTransform())
                        .preload();
            }
        }
        // The two-position offset maps adapter position 2 to data item 0. hideProfile is always
        // false in this adapter.
        bindItem(items.get(position - 2), holder, callbacks, false, pageSize, host, showHeader, screenName,
                showComments, showActions, feedTitle);
        // In the feed the host's sticky header (ExplorableAdapter.onCreateHeaderViewHolder) shows
        // the rider above the card, so the card's own header stays hidden.
        holder.userHeader.itemView.setVisibility(View.GONE);
    }

    /**
     * Number of data items, not adapter positions; preloading uses it as its upper bound.
     */
    public int getDataCount() {
        return items.size();
    }

    @Override
    public ExploreDetailsHolder onCreateViewHolder(ViewGroup parent) {
        // Every holder receives the shared RequestManager, so bindItem loads its poster through
        // Glide directly.
        return new ExploreDetailsHolder(requests, LayoutInflater.from(parent.getContext())
                .inflate(R.layout.no_scroll_details, parent, false));
    }

    /**
     * Binds one item into a holder. The order is: pick photo or video, build the shared listeners,
     * self comment, poster size and image, release the old video, play or menu handling, trick
     * labels, user section, location, badge, counts, like and more buttons, and container
     * gestures. Flags tune it per screen: hideProfile turns off profile navigation and the follow
     * button; showComments and showActions affect the badge and time text.
     */
    public static void bindItem(final Explorable explorable, final ExploreDetailsHolder holder,
                                final ExplorableAdapter.Callbacks callbacks,
                                final boolean hideProfile, int pageSize,
                                final RecyclerView.Adapter<RecyclerView.ViewHolder> host,
                                final boolean showHeader, final String screenName,
                                final boolean showComments, final boolean showActions, final String feedTitle) {
        // isStaffPick() decides the cast: true means Photo, false means ExploreVideo. Exactly one
        // of photoItem and videoItem is non-null, and the later branches test videoItem.
        boolean photo = explorable.isStaffPick();
        final Photo photoItem = photo ? (Photo) explorable : null;
        final ExploreVideo videoItem = photo ? null : (ExploreVideo) explorable;

        holder.media.frame.setVisibility(View.VISIBLE);

        // Goes to bindUserSection, where it handles taps on the name, header, and profile photo.
        DebouncedClickListener profileClickListener = createProfileClickListener(hideProfile, showHeader, explorable,
                callbacks.getSettings(), asFragment(callbacks));

        // One listener shared by most of the card's views. It opens the comments screen only when
        // showHeader is false.
        View.OnClickListener menuListener = createMenuListener(showHeader, callbacks.getSettings(), explorable, asFragment(callbacks));

        // Stays null when the holder has no user header; the user section is skipped in that case.
        ImageView profilePhoto = null;
        if (holder.userHeader != null) {
            holder.userHeader.itemView.setVisibility(View.VISIBLE);
            profilePhoto = holder.userHeader.profilePhoto;
        }

        // A null or empty text hides the view and clears it, so a recycled holder never keeps the
        // previous item's text.
        if (explorable.getEditDeadline() == null || "".equals(explorable.getEditDeadline())) {
            holder.selfComment.setVisibility(View.GONE);
            holder.selfComment.setText("");
        } else {
            holder.selfComment.setVisibility(View.VISIBLE);
            // SPANNABLE buffer type lets linkify attach URL spans to the stored text.
            holder.selfComment.setText(explorable.getEditDeadline(), TextView.BufferType.SPANNABLE);
            UrlSpanNoUnderline.linkify(holder.selfComment);
        }

        holder.media.poster.setOnDoubleClickListener(
                new DoubleTapListener(explorable, callbacks, holder, photoItem, videoItem, showHeader));

        // Height follows the aspect ratio with truncation. For example, 1080 / 1.333 gives 810.
        // Width is the full card width.
        holder.media.poster.getLayoutParams().height = (int) (pageSize / explorable.getAspectRatio());
        holder.media.poster.getLayoutParams().width = pageSize;
        holder.media.poster.setVisibility(View.VISIBLE);
        // Poster first, then the double-like overlay, so the overlay stays above the poster.
        holder.media.poster.bringToFront();
        holder.media.doubleLikeView.bringToFront();

        String image = explorable.getTimestamp();
        image = PictureUtils.scaleUrlWithRatio(image, callbacks.getSettings(), PictureUtils.PictureSize.LARGE,
                explorable.getAspectRatio());
        String imageUrl = ImageLoader.resolveUrl(image);
        // The resolved image URL is stored on the holder through setComment.
        holder.setComment(imageUrl);
        // Holders from this adapter carry a Glide manager. Other holders fall back to
        // callbacks.loadImage with an explicit target size equal to the computed poster
        // dimensions.
        if (holder.glide != null) {
            holder.glide.load(imageUrl)
                    .into(holder.media.poster);
        } else {
            callbacks.loadImage(holder.media.poster,
                    imageUrl, R.drawable.empty, pageSize, false,
                    (int) (pageSize / explorable.getAspectRatio()));
        }

        // A recycled holder may still hold the previous item's video view. Removing it and
        // stopping its blink keeps the old clip from playing under the new poster.
        releaseVideo(holder);
        holder.media.playView.clearAnimation();
        holder.media.playView.setVisibility(View.GONE);

        if (holder.detailsDelimiter != null) {
            holder.detailsDelimiter.setVisibility(View.VISIBLE);
            holder.detailsDelimiter.setOnClickListener(menuListener);
        }

        if (holder.detailsButtons != null) {
            holder.detailsButtons.setVisibility(View.VISIBLE);
            holder.detailsButtons.setOnClickListener(menuListener);
        }

        // Videos start on a poster tap. Photos instead send the poster tap to the menu listener.
        if (videoItem != null) {
            holder.media.playView.setVisibility(View.VISIBLE);
            holder.media.poster.setOnClickListener(new DebouncedClickListener() {
                // A fresh listener is made on each bind, so this flag allows one start per
                // binding; later poster taps do nothing until the holder is bound again.
                boolean played = false;

                @Override
                public void onClicked(final View v) {
                    if (!played && videoItem != null) {
                        // The video view is created lazily inside the media frame at the poster's
                        // height. Poster and play icon are raised again so the poster covers the
                        // video until it is prepared.
                        if (holder.media.videoView == null) {

                            holder.media.videoView = new CustomVideoView(holder.media.frame.getContext());
                            ((ViewGroup) holder.media.frame).addView(holder.media.videoView);
                            holder.media.videoView.getLayoutParams().height = (int) (pageSize / explorable.getAspectRatio());
                            holder.media.videoView.getLayoutParams().width = RecyclerView.LayoutParams.MATCH_PARENT;
                            holder.media.poster.bringToFront();
                            holder.media.playView.bringToFront();

                            holder.media.videoView.setOnErrorListener((mp, what, extra) ->
                                    onVideoError(videoItem, mp, what, extra));

                            holder.media.videoView.setOnPreparedListener(mp ->
                                    onVideoPrepared(holder, videoItem, explorable, mp));
                        }
                        // Counts one play per binding, only when playback is started from the
                        // poster.
                        AppPrefs.incrementRatingVideos(callbacks.getSettings());

                        // On completion the video starts again, so clips loop.
                        holder.media.videoView.setOnCompletionListener(mp -> restartVideo(holder, mp));
                        // The play icon blinks as a loading hint until hideLoading clears the
                        // animation.
                        holder.media.playView.startAnimation(AnimationUtils.loadAnimation(callbacks.getSettings(), R.anim.play_blink));

                        String videoUrl = videoItem.getSecureVideoUrl();
                        // With a null or empty URL no source is set, though start() is still
                        // called.
                        if (videoUrl != null && !"".equals(videoUrl)) {
                            holder.media.videoView.setVideoURI(Uri.parse(videoUrl));
                        }
                        // Double tap on the video uses the non-forcing like path, so it only adds
                        // a like and never removes one.
                        holder.media.videoView.setOnDoubleClickListener(() -> onDoubleTapVideo(explorable, callbacks, holder, photoItem, videoItem, showHeader));
                        holder.media.videoView.setOnClickListener(view -> toggleVideo(holder, view));
                        holder.media.videoView.start();
                        // The tap time goes to CdnTrackListener in onVideoPrepared, so buffering
                        // reports can measure from the user's tap.
                        holder.media.lastTapTime = System.currentTimeMillis();
                        played = true;
                    }
                }

                // Tapping the playing video pauses it only if the view allows pausing, and shows
                // the play icon. Tapping a paused video resumes it and hides the icon. The like
                // overlay is raised last either way.
                private void toggleVideo(final ExploreDetailsHolder holder, View face) {
                    if (holder.media.videoView.isPlaying()) {
                        if (holder.media.videoView.canPause()) {
                            holder.media.videoView.pause();
                            holder.media.playView.setVisibility(View.VISIBLE);
                            holder.media.playView.bringToFront();
                            holder.media.doubleLikeView.bringToFront();
                        }
                    } else {
                        holder.media.videoView.start();
                        holder.media.playView.setVisibility(View.GONE);
                        holder.media.videoView.bringToFront();
                        holder.media.doubleLikeView.bringToFront();
                    }
                }

                private void onDoubleTapVideo(final Explorable explorable,
                                              final ExplorableAdapter.Callbacks callbacks,
                                              final ExploreDetailsHolder holder,
                                              final Photo photoItem, final ExploreVideo videoItem,
                                              final boolean showHeader) {
                    likeWithAnimation(explorable, callbacks, holder.likeButton, photoItem, videoItem, holder, false, showHeader);
                }

                // Null check because releaseVideo clears the field when the holder is rebound.
                private void restartVideo(ExploreDetailsHolder holder, MediaPlayer mp) {
                    if (holder.media.videoView != null) {
                        holder.media.videoView.start();
                    }
                }

                // Videos join ExplorableQueue only once prepared, while photos join at bind time.
                // The poster is hidden 300 ms later so the first frame can render before it
                // disappears.
                private void onVideoPrepared(final ExploreDetailsHolder holder, final ExploreVideo videoItem,
                                             final Explorable explorable, final MediaPlayer mp) {
                    mp.setOnBufferingUpdateListener(
                            new CdnTrackListener(holder.media.lastTapTime, videoItem.getSecureVideoUrl()));
                    ExplorableQueue.getInstance().addExplorable(explorable);
                    holder.media.videoView.postDelayed(() -> hideLoading(holder), 300);
                }

                // Reveals the video by removing the poster and play icon, keeping the like overlay
                // on top.
                private void hideLoading(ExploreDetailsHolder holder) {
                    holder.media.playView.clearAnimation();
                    holder.media.playView.setVisibility(View.GONE);
                    holder.media.poster.setVisibility(View.GONE);
                    if (holder.media.videoView != null) {
                        holder.media.videoView.bringToFront();
                    }
                    holder.media.doubleLikeView.bringToFront();
                }

                // Building a URL checks the address. If it is malformed, the CDN check and failure
                // log are skipped, but the error log below still runs. Returning false leaves
                // further error handling to the view and player.
                private boolean onVideoError(ExploreVideo videoItem, MediaPlayer mp, int what, int extra) {
                    try {
                        URL url = new URL(videoItem.getSecureVideoUrl());
                        CdnReport.requestErrorCheck(videoItem.getSecureVideoUrl());
                        ApiUrls.logFailure(url.toString(), 0,
                                AppPrefs.getAccessToken(RidersApplication.getInstance()), "Error playing video: " + what + " " + extra);
                    } catch (MalformedURLException e) {
                    }
                    VideoActivity.logError("Code: " + what + " " + extra, "VIDEO_ADAPTER_ERROR");
                    return false;
                }
            });
            // Layer order after setup: poster over the video, play icon over the poster, like
            // overlay on top.
            holder.media.poster.bringToFront();
            holder.media.playView.bringToFront();
            holder.media.doubleLikeView.bringToFront();
        } else {
            // Photos are queued at bind time, since they have no prepare step.
            ExplorableQueue.getInstance().addExplorable(explorable);
            holder.media.poster.setOnClickListener(menuListener);
        }

        holder.selfComment.setOnClickListener(menuListener);

        holder.trickLocation.setVisibility(View.VISIBLE);
        holder.trickLocation.setOnClickListener(menuListener);

        if (holder.trickToPost != null) {
            holder.trickToPost.setVisibility(View.VISIBLE);
            holder.trickToPost.setOnClickListener(menuListener);
        }

        // Hidden by default; shown only once a matching trick is found below.
        holder.tricksLayout.setVisibility(View.GONE);

        ItemClickListener trickClickListener = trick -> openTrick(callbacks, showHeader, explorable, trick);

        if (explorable.getTricks() != null && !explorable.getTricks().isEmpty()) {
            AbstractDao dao = AppComponent.getComponent().getDaoSession().getTrickDao();
            // Loads the Trick rows whose ids appear in getTricks(). Ids with no row drop out, and
            // the row order comes from the query.
            final List<Trick> t = dao.queryBuilder().where(TrickDao.Properties.Id.in(explorable.getTricks())).list();
            if (!t.isEmpty()) {
                holder.tricksLayout.setVisibility(View.VISIBLE);
                int i = 0;
                ViewState firstView = null;
                ViewState view2 = null;
                TrickTranslation translation = null;
                // Scans for the first trick with a translation. A null result or an exception
                // means "skip". Afterwards i is the number of tricks consumed; if the second of
                // four succeeds, i is 2.
                while (translation == null && i < t.size()) {
                    Trick trick = t.get(i);
                    i++;
                    try {
                        translation = TrickRepository.getTranslation(trick.getId(), feedTitle);
                    } catch (RidersException e) {
                        e.printStackTrace();
                    }
                }
                int shownCount;
                int visibleCount;
                if (translation != null) {
                    // i is a one-based slot: an existing child at i - 1 is reused and reset,
                    // otherwise a new label is inflated. The label is added to the layout only
                    // when highlighted is set.
                    firstView = createTrickView(holder.tricksLayout, translation, trickClickListener, i);
                    if (firstView.highlighted) {
                        holder.tricksLayout.addView(firstView.labelView);
                    }
                    firstView.labelView.setEllipsize(TextUtils.TruncateAt.END);
                    // shownCount locates the slot for the "more" label; visibleCount says how many
                    // leading children stay visible.
                    shownCount = 1;
                    visibleCount = 1;
                } else {
                    holder.tricksLayout.setVisibility(View.GONE);
                    shownCount = 0;
                    visibleCount = 0;
                }
                // Handles the tricks left after the first translated one; the card shows at most
                // two labels here.
                if (i < t.size()) {
                    int moreCount = t.size() - i;
                    float topMargin = callbacks.getSettings().getResources().getDimension(R.dimen.multiTrickMargin);
                    float leftMargin = callbacks.getSettings().getResources().getDimension(R.dimen.detailsLeftMargin);
                    float rightMargin = callbacks.getSettings().getResources().getDimension(R.dimen.detailsRightMargin);
                    // Row width available for labels. For example, 1080 minus 48 and 48 margins
                    // gives 984.
                    int totalWidth = pageSize - Math.round(leftMargin) - Math.round(rightMargin);
                    // With two or more tricks left, a "more" label with the count replaces a
                    // second trick: five tricks with i = 1 shows "4 more". Exactly one left is
                    // shown as a real second label.
                    if (moreCount > 1) {
                        TextView more;
                        int moreIndex = shownCount + 1;
                        // The "more" label reuses the child in its slot (index 1 after one shown
                        // label) or is inflated when the layout has fewer children.
                        boolean added = holder.tricksLayout.getChildCount() < moreIndex;
                        if (added) {
                            more = (TextView) LayoutInflater.from(callbacks.getSettings()).inflate(R.layout.details_trick_name, holder.tricksLayout, false);
                        } else {
                            more = (TextView) holder.tricksLayout.getChildAt(moreIndex - 1);
                        }
                        more.setText(callbacks.getSettings().getString(R.string.moreTricks, moreCount));
                        more.setTextColor(callbacks.getSettings().getResources().getColorStateList(R.color.tricks_more_color));
                        more.setBackgroundResource(R.drawable.more_tricks_bg_selector);
                        // The ids come from the DAO query results, which need not follow the order
                        // of explorable.getTricks().
                        final List<Long> ids = new ArrayList<>(t.size());
                        for (Trick trick : t) {
                            ids.add(trick.getId());
                        }
                        more.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onClicked(View v) {
                                // Expanding lays out all tricks again from slot 0 with no previous
                                // view, overwriting the reused labels in query order.
                                addTrickViews(holder.tricksLayout, ids,
                                        0, 0, 0, trickClickListener);
                            }
                        });
                        // Measured before layout so its width can take part in the same-row check
                        // below.
                        more.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                        view2 = new ViewState(more.getMeasuredWidth(), more, added);
                    } else {
                        // Same scan as for the first trick, continuing from where it stopped.
                        TrickTranslation translation2 = null;
                        while (translation2 == null && i < t.size()) {
                            Trick trick = t.get(i);
                            i++;
                            try {
                                translation2 = TrickRepository.getTranslation(trick.getId(), feedTitle);
                            } catch (RidersException e) {
                                e.printStackTrace();
                            }
                        }
                        if (translation2 != null) {
                            view2 = createTrickView(holder.tricksLayout, translation2, trickClickListener, i);
                        }
                    }
                    if (view2 != null) {
                        visibleCount++;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view2.labelView.getLayoutParams();
                        view2.labelView.setVisibility(View.VISIBLE);

                        // Fixed ids 1 and 2 give the RIGHT_OF and BELOW rules a stable anchor.
                        // Rules are reset first because a recycled label may still carry old ones.
                        firstView.labelView.setId(1);
                        view2.labelView.setId(2);
                        resetLayoutRules(view2.labelView);
                        // Both widths plus the gap must fit the row, or the second label wraps.
                        // For example, 400 + 300 + 16 = 716 < 984 places it on the right.
                        if (firstView.index + view2.index + Math.round(topMargin) < totalWidth) {
                            params.setMargins(Math.round(topMargin), 0, 0, 0);
                            params.addRule(RelativeLayout.RIGHT_OF, firstView.labelView.getId());
                        } else {
                            params.addRule(RelativeLayout.BELOW, firstView.labelView.getId());
                            params.setMargins(0, Math.round(topMargin), 0, 0);
                        }
                        if (view2.highlighted) {
                            holder.tricksLayout.addView(view2.labelView);
                        }
                        view2.labelView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
                // Hides every leftover child past the visible ones. A holder that showed three
                // labels and now needs one hides children 1 and 2.
                for (i = visibleCount; i < holder.tricksLayout.getChildCount(); i++) {
                    holder.tricksLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
        // Binds the name, time, view count, profile photo, and follow button; taps go to profile
        // navigation.
        if (holder.userHeader != null) {
            bindUserSection(holder, holder.userHeader, explorable, profilePhoto, profileClickListener,
                    callbacks, showComments, showActions, hideProfile, host);
        }

        String locationName = pickLocationName(explorable.getLocation());

        DebouncedClickListener locationListener = new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Navigation is skipped when there is no name, or when the name equals screenName,
                // so tapping the location on that location's own feed does nothing.
                if (!"".equals(locationName) && locationName != null && !locationName.equals(screenName)) {
                    Analytics.trackEvent(
                            showHeader ? AnalyticsCategory.MEDIA_ITEM : AnalyticsCategory.FEED,
                            "View location", locationName);
                    Navigator.openContentFeed(callbacks.getSettings(), explorable, asFragment(callbacks));
                }
            }
        };

        // Locale.US keeps upper-casing independent of the device language.
        holder.geoText.setText(locationName.toUpperCase(Locale.US));

        // Icon and text are hidden together when no city, region, or country exists.
        holder.geoImage.setVisibility("".equals(locationName) ? View.GONE : View.VISIBLE);
        holder.geoText.setVisibility("".equals(locationName) ? View.GONE : View.VISIBLE);

        holder.geoText.setOnClickListener(locationListener);
        holder.geoImage.setOnClickListener(locationListener);

        // The editors-pick badge wins over trending but is suppressed when comments are shown;
        // with neither, both badge views are hidden.
        if (explorable.isInExplore() && !showComments) {
            bindBadge(callbacks,
                    holder.badgeText, holder.badge,
                    R.drawable.badge_editors_pick, R.string.editorsPick, explorable);
        } else if (explorable.isTrending()) {
            bindBadge(callbacks,
                    holder.badgeText, holder.badge,
                    R.drawable.badge_trending, R.string.trending, explorable);
        } else {
            holder.badge.setVisibility(View.GONE);
            holder.badgeText.setVisibility(View.GONE);
        }

        bindCommentCount(holder, explorable, callbacks.getSettings());
        bindLikeCount(holder, explorable, callbacks, holder.likeButton, showHeader);

        // The selected state mirrors the current like flag before any tap.
        holder.likeButton.setSelected(explorable.isUserLiked());
        holder.likeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // doLike true makes the button always run the like steps, which is how a tap can
                // also undo a like.
                likeWithAnimation(explorable, callbacks, v, photoItem, videoItem, holder, true, showHeader);
            }
        });

        if (holder.commentButton != null) {
            holder.commentButton.setOnClickListener(menuListener);
        }
        if (holder.commentText != null) {
            holder.commentText.setOnClickListener(menuListener);
        }

        if (holder.moreButton != null) {
            holder.moreButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    Analytics.trackEvent(
                            showHeader ? AnalyticsCategory.MEDIA_ITEM : AnalyticsCategory.FEED,
                            "More", Long.toString(explorable.getId()));
                    // hideProfile is passed through as the menu's profile flag; image editing is
                    // not forced here.
                    showMenu(explorable, callbacks, hideProfile, false);
                }
            });
        }

        // A double tap anywhere on the card uses the non-forcing like path, for photos as well as
        // videos.
        holder.container.setOnDoubleClickListener(() ->
                likeVideoItem(explorable, callbacks, holder, photoItem, videoItem, showHeader));

        holder.container.setOnClickListener(menuListener);
        // With the header shown, all tricks are laid out from the first id in getTricks() order,
        // replacing the shorter layout built above.
        if (showHeader && explorable.getTricks() != null) {
            addTrickViews(holder.tricksLayout, explorable.getTricks(), 0, 0, 0, trickClickListener);
        }
    }

    /**
     * Entry point used by the button, the video double tap, and the count listener; doLike true
     * forces the like steps even if already liked.
     */
    static void likeWithAnimation(Explorable explorable,
                                  ExplorableAdapter.Callbacks callbacks, View v,
                                  Photo photoItem, ExploreVideo videoItem,
                                  ExploreDetailsHolder holder, boolean doLike,
                                  final boolean showHeader) {
        animateLike(explorable, callbacks, v, photoItem, videoItem, holder, doLike, showHeader);
    }

    /**
     * Public double-tap variant for other callers; it never forces the like steps.
     */
    public static void onDoubleTapLike(final Explorable explorable, final ExplorableAdapter.Callbacks callbacks,
                                       final ExploreDetailsHolder holder, final Photo photoItem,
                                       final ExploreVideo videoItem, final boolean showHeader) {
        likeItem(explorable, callbacks, holder, photoItem, videoItem, showHeader);
    }

    /**
     * The prepared listener is cleared before stopping, so a late prepare cannot hide the poster
     * or queue the item after release. The field is nulled so the next tap builds a fresh view.
     */
    static void releaseVideo(ExploreDetailsHolder holder) {
        if (holder.media.videoView != null) {
            holder.media.videoView.setOnPreparedListener(null);
            holder.media.videoView.stopPlayback();
            ((ViewGroup) holder.media.frame).removeView(holder.media.videoView);
            holder.media.videoView = null;
        }
    }

    /**
     * Runs the like steps when the item is not yet liked or doLike is set: owner update,
     * item-selected and details callbacks, button state, and count rebind. The heart animation
     * plays whenever the item ends up liked, so a double tap on a liked item only animates.
     */
    private static void animateLike(Explorable explorable, ExplorableAdapter.Callbacks callbacks,
                                    View v, Photo photoItem, ExploreVideo videoItem,
                                    final ExploreDetailsHolder holder, boolean doLike, final boolean showHeader) {
        if (!explorable.isUserLiked() || doLike) {
            try {
                explorable.setOwner(AppPrefs.getUser(callbacks.getSettings()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbacks.onItemSelected(explorable);
            v.setSelected(explorable.isUserLiked());
            callbacks.onDetailsRequested(photoItem != null ? photoItem : videoItem);
            bindLikeCount(holder, explorable, callbacks, v, showHeader);
        }
        if (explorable.isUserLiked()) {
            Animation anim = AnimationUtils.loadAnimation(callbacks.getSettings(), R.anim.play_double_like);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    holder.media.doubleLikeView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    holder.media.doubleLikeView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });

            holder.media.doubleLikeView.startAnimation(anim);
        }
    }

    /**
     * Setting each anchor to 0 clears RIGHT_OF, BELOW, ALIGN_BOTTOM, and ALIGN_TOP, so a reused
     * label can be placed from scratch.
     */
    private static void resetLayoutRules(TextView view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, 0);
        params.addRule(RelativeLayout.BELOW, 0);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
        params.addRule(RelativeLayout.ALIGN_TOP, 0);
    }

    /**
     * Shows the badge icon and upper-cased text. Taps check the item's flags at click time with
     * the same priority, but without the showComments condition used at bind time.
     */
    private static void bindBadge(final ExplorableAdapter.Callbacks callbacks,
                                  TextView trending, ImageView trendingIcon,
                                  int iconId, int textId, final Explorable explorable) {
        trendingIcon.setVisibility(View.VISIBLE);
        trendingIcon.setImageResource(iconId);
        trending.setVisibility(View.VISIBLE);
        trending.setText(callbacks.getSettings().getString(textId).toUpperCase(Locale.US));
        DebouncedClickListener clickListener = new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                if (explorable.isInExplore()) {
                    Navigator.openEditorsPicks(callbacks.getSettings(), asFragment(callbacks));
                } else if (explorable.isTrending()) {
                    Analytics.trackEvent(AnalyticsCategory.FEED,
                            "Trending", Long.toString(explorable.getId()));
                    Navigator.openTrendingFeed(callbacks.getSettings(), asFragment(callbacks));
                }
            }
        };
        trendingIcon.setOnClickListener(clickListener);
        trending.setOnClickListener(clickListener);
    }

    /**
     * Both views may be missing in some layouts. A zero or negative count hides them, and the word
     * comes from the plural resource, so 1 gives the singular form.
     */
    public static void bindCommentCount(ExploreDetailsHolder holder,
                                        Explorable explorable, Context context) {
        TextView commentCount = holder.commentText;
        TextView commentWord = holder.commentTextWord;
        if (explorable.getCommentsCount() > 0) {
            if (commentWord != null) {
                commentWord.setVisibility(View.VISIBLE);
            }
            if (commentCount != null) {
                commentCount.setVisibility(View.VISIBLE);
                commentCount.setText("" + Long.toString(explorable.getCommentsCount()));
            }
            if (commentWord != null) {
                commentWord.setText(context.getResources().
                        getQuantityString(R.plurals.commentPlurals, (int) explorable.getCommentsCount(),
                                (int) explorable.getCommentsCount()).toUpperCase(Locale.US));
            }
        } else {
            if (commentCount != null) {
                commentCount.setVisibility(View.GONE);
            }
            if (commentWord != null) {
                commentWord.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the like count only when positive, in the pressed colour if the user liked it. The
     * count and the "be the first" view both force the like steps, and photo or video is worked
     * out again at click time.
     */
    private static void bindLikeCount(final ExploreDetailsHolder holder, final Explorable explorable,
                                      final ExplorableAdapter.Callbacks callbacks, final View likeButton,
                                      final boolean showHeader) {
        TextView likesCount = holder.likesCountText;
        DebouncedClickListener likeListener = new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                Photo photoItem = explorable.isStaffPick() ? (Photo) explorable : null;
                ExploreVideo videoItem = explorable.isStaffPick() ? null : (ExploreVideo) explorable;
                likeWithAnimation(explorable, callbacks, likeButton, photoItem, videoItem, holder, true, showHeader);
            }
        };
        if (explorable.getLikesCount() > 0) {
            likesCount.setVisibility(View.VISIBLE);
            likesCount.setText("" + Long.toString(explorable.getLikesCount()));
            likesCount.setTextColor(explorable.isUserLiked()
                    ? callbacks.getSettings().getResources().getColor(R.color.detailsLikesTextPressed)
                    : callbacks.getSettings().getResources().getColor(R.color.detailsLikesText));
            likesCount.setOnClickListener(likeListener);
        } else {
            likesCount.setVisibility(View.GONE);
        }
        View beLike = holder.beTheFirstToLikeIt;
        if (beLike != null) {
            beLike.setOnClickListener(likeListener);
        }
    }

    /**
     * Reuses the child at i - 1 when the layout has at least i children. Otherwise it inflates a
     * label without attaching it, leaving the caller to add it. The width recorded is whatever the
     * label measures after TrickBinder.bindTrickName.
     */
    private static ViewState createTrickView(ViewGroup tricksLayout, TrickTranslation translation, ItemClickListener clickListener, int i) {
        TextView trick;
        Context context = tricksLayout.getContext();
        boolean added = tricksLayout.getChildCount() < i;
        if (added) {
            trick = (TextView) LayoutInflater.from(context).inflate(R.layout.details_trick_name, tricksLayout, false);
        } else {
            trick = (TextView) tricksLayout.getChildAt(i - 1);
            resetLayoutRules(trick);
        }
        TrickBinder.bindTrickName(true, trick, trick, translation, context, clickListener);
        return new ViewState(trick.getMeasuredWidth(), trick, added);
    }

    /**
     * Labels and actions are built in parallel in ShareAction order, so the picked index maps
     * straight back to its action. Delete is offered only to the owner, complain only to others,
     * and all remaining actions always.
     */
    public static void showMenu(final Explorable explorable, final ExplorableAdapter.Callbacks callbacks,
                                final boolean profileEnabled, boolean forceImgEdit) {
        List<String> labels = new ArrayList<>(ShareAction.values().length);
        final List<ShareAction> actionsList = new ArrayList<>(ShareAction.values().length);
        for (ShareAction action : ShareAction.values()) {
            if (action == ShareAction.DELETE) {
                if (explorable.getOwner().id == AppPrefs.getUid(callbacks.getSettings())) {
                    labels.add(callbacks.getSettings().getString(action.labelResId));
                    actionsList.add(action);
                }
            } else if (action == ShareAction.EDIT) {
                long now = System.currentTimeMillis();
                String createdAtStr = explorable.getImageUrl();
                // Edit needs ownership plus a getImageUrl() string that is null, empty, "null", or
                // a parsed timestamp later than now.
                if (createdAtStr == null || "".equals(createdAtStr) || "null".equals(createdAtStr) ||
                        now < AppUtils.parseTimestamp(createdAtStr)) {
                    if (explorable.getOwner().id == AppPrefs.getUid(callbacks.getSettings())) {
                        labels.add(callbacks.getSettings().getString(action.labelResId));
                        actionsList.add(action);
                    }
                }
            } else if (action == ShareAction.COMPLAIN) {
                if (explorable.getOwner().id != AppPrefs.getUid(callbacks.getSettings())) {
                    labels.add(callbacks.getSettings().getString(action.labelResId));
                    actionsList.add(action);
                }
            } else {
                labels.add(callbacks.getSettings().getString(action.labelResId));
                actionsList.add(action);
            }
        }
        // Empty title; the picked row index selects the matching action.
        ListDialogFragment.showListDialog(callbacks.getSettings(), "", labels).setItemClickListener(pickedItem ->
                runPickedMenuItem(actionsList, callbacks, explorable, profileEnabled, forceImgEdit, pickedItem));
    }

    /**
     * Every shared menu tap goes through handleOwnerAction with the same flag, activity, and
     * fragment.
     */
    private static View.OnClickListener createMenuListener(boolean showHeader, BaseActivity activity, Explorable explorable, Fragment fragment) {
        return new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                handleOwnerAction(showHeader, explorable, activity, fragment);
            }
        };
    }

    /**
     * Does nothing when hideProfile is set; otherwise it logs the event and opens the owner's
     * profile.
     */
    public static DebouncedClickListener createProfileClickListener(boolean hideProfile, boolean showHeader, Explorable explorable, BaseActivity activity, Fragment fragment) {
        return new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                if (!hideProfile) {
                    Analytics.trackEvent(
                            showHeader ? AnalyticsCategory.MEDIA_ITEM : AnalyticsCategory.FEED,
                            "View profile", Long.toString(explorable.getOwner().id));
                    Navigator.openProfile(activity, explorable.getOwner(), fragment);
                }
            }
        };
    }

    /**
     * Recursive layout: each call places the next trick with a translation, then recurses with the
     * next index, the new id, and the row width. Ids run 1, 2, 3 …. With widths 300, 400, 350, a
     * 984 row, and a 16 gap: the first goes top with width 300, the second goes right (716), and
     * the third wraps below (1082 ≥ 984).
     */
    public static void addTrickViews(final ViewGroup parent, final List<Long> trickIds, int trickIdx, int lastViewId, int occupiedWidth, final ItemClickListener clickListener) {
        Context context = parent.getContext();
        float leftMargin = context.getResources().getDimension(R.dimen.detailsLeftMargin);
        float rightMargin = context.getResources().getDimension(R.dimen.detailsRightMargin);
        // Unlike bindItem, the row width here comes from the screen width, not pageSize.
        int totalWidth = AppUtils.getScreenSize(context).width - Math.round(leftMargin) - Math.round(rightMargin);
        Trick trick = null;
        TrickTranslation translation = null;
        float topMargin = context.getResources().getDimension(R.dimen.multiTrickMargin);
        // Loads tricks one id at a time. Missing rows and translation exceptions are skipped;
        // after the loop trickIdx is one past the found trick and serves as its one-based slot.
        while (trick == null && trickIdx < trickIds.size()) {
            AbstractDao dao = AppComponent.getComponent().getDaoSession().getTrickDao();
            trick = (Trick) dao.load(trickIds.get(trickIdx));
            trickIdx++;
            if (trick != null) {
                try {
                    translation = TrickRepository.getTranslation(trick.getId(), parent.getContext());
                } catch (RidersException e) {
                    trick = null;
                }
            }
        }
        if (trick != null) {
            ViewState state = createTrickView(parent, translation, clickListener, trickIdx);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) state.labelView.getLayoutParams();
            int newWidth = occupiedWidth + state.index + Math.round(topMargin);
            // The first label (lastViewId 0) gets no anchor and starts a new row. A label that
            // does not fit goes below the previous one, and the row width restarts at its own
            // width.
            if (newWidth < totalWidth && lastViewId != 0) {
                params.setMargins(Math.round(topMargin), 0, 0, 0);
                params.addRule(RelativeLayout.RIGHT_OF, lastViewId);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, lastViewId);
                params.addRule(RelativeLayout.ALIGN_TOP, lastViewId);
            } else {
                if (lastViewId != 0) {
                    params.addRule(RelativeLayout.BELOW, lastViewId);
                    params.setMargins(0, Math.round(topMargin), 0, 0);
                }
                newWidth = state.index;
            }
            state.labelView.setId(lastViewId + 1);
            if (state.highlighted) {
                // Only labels inflated by createTrickView are added; reused children already
                // belong to the parent.
                parent.addView(state.labelView);
            }
            addTrickViews(parent, trickIds, trickIdx, lastViewId + 1, newWidth, clickListener);
        }
    }

    static void handleOwnerAction(boolean showHeader, Explorable explorable,
                                  BaseActivity a, Fragment fragment) {
        openOwnerMenu(showHeader, explorable, a, fragment);
    }

    /**
     * Acts only when showHeader is false: the activity's menu is closed before the comments screen
     * opens.
     */
    private static void openOwnerMenu(boolean showHeader, Explorable explorable, BaseActivity a, Fragment f) {
        if (!showHeader) {
            a.getMenu().close();
            Navigator.openExplorableComments(a, explorable, explorable.getOwner(), f);
        }
    }

    /**
     * Fills the user header. Promoted items outside comment and action views show a recommendation
     * text; others show "recently" once expired, or else a relative time from getTitle().
     * getInstanceId() of -1 hides the view count.
     */
    @SuppressLint("SetTextI18n")
    private static void bindUser(final Explorable explorable, TextView name,
                                 TextView time, ImageView profilePhoto,
                                 View viewCountContainer, TextView viewCount,
                                 View.OnClickListener menuListener, View userHeader,
                                 ExplorableAdapter.Callbacks callbacks, ImageView followedIcon,
                                 RecyclerView.Adapter<RecyclerView.ViewHolder> host, ImageView animIcon,
                                 boolean showComments, boolean showActions, boolean hideProfile) {
        User user = explorable.getOwner();
        if (name != null) {
            name.setText(user.getName());
            name.setOnClickListener(menuListener);
        }
        if (time != null) {
            if (explorable.isPromoted() && !showComments && !showActions) {
                time.setText(R.string.recommendedBased);
            } else {
                if (AppUtils.isExpired(explorable.getTitle(), time.getContext())) {
                    time.setText(R.string.recently);
                } else {
                    time.setText(AppUtils.formatRelativeTimeLong(explorable.getTitle(), time.getContext()));
                }
            }
        }
        if (userHeader != null) {
            userHeader.setOnClickListener(menuListener);
        }
        if (viewCountContainer != null) {
            if (explorable.getInstanceId() != -1) {
                viewCountContainer.setVisibility(View.VISIBLE);
                viewCount.setText(Long.toString(explorable.getInstanceId()));
            } else {
                viewCountContainer.setVisibility(View.GONE);
            }
        }
        // The SMALL profile picture is loaded, and its completion callback may refresh the whole
        // host adapter.
        ImageLoader.load(asFragment(callbacks), PictureUtils.scaleUrl(user.pictureUrl, callbacks.getSettings(), PictureUtils.PictureSize.SMALL),
                profilePhoto, R.drawable.rider_default, true, () -> refreshOnChange(callbacks, host));
        profilePhoto.setOnClickListener(menuListener);
        ItemsListener list = host instanceof ItemsListener ? (ItemsListener) host : null;
        // The follow button counts as active unless an ExplorableAdapter host reports the item as
        // selected. It is bound only with a host and when profiles are not hidden.
        boolean active = host instanceof ExplorableAdapter ? ((ExplorableAdapter) host).isNotSelected(explorable) : true;
        if (host != null && !hideProfile) {
            UserActivityFragment.ActivityAdapter.bindFollowButton(followedIcon, user, asFragment(callbacks), list,
                    callbacks.getSettings(), active, animIcon, explorable.getId(), null, R.drawable.follow_button_on_normal);
        }
    }

    /**
     * When userHeader is null, the holder's own name view is used and the time, view count,
     * header, and follow views are skipped. bindItem calls it only with a header.
     */
    public static void bindUserSection(ExploreDetailsHolder holder, UserHeaderHolder userHeader,
                                       Explorable explorable, ImageView profilePhoto,
                                       View.OnClickListener profileClickListener, ExplorableAdapter.Callbacks callbacks,
                                       boolean showComments, boolean showActions, boolean hideProfile,
                                       RecyclerView.Adapter<RecyclerView.ViewHolder> host) {
        boolean embedded = userHeader == null;
        bindUser(explorable, embedded ? holder.name : userHeader.name, embedded ? null : userHeader.time,
                profilePhoto, embedded ? null : userHeader.viewCountContainer, embedded ? null : userHeader.viewsCount,
                profileClickListener, embedded ? null : userHeader.itemView, callbacks, embedded ? null : userHeader.followedIcon,
                host, embedded ? null : userHeader.animIcon, showComments, showActions, hideProfile);
    }

    /**
     * Picks the most specific non-empty place: city, then region, then country. It returns "" when
     * all are missing, though an empty country string is returned as is.
     */
    private static String pickLocationName(Location loc) {
        if (loc.city != null && !"".equals(loc.city)) {
            return loc.city;
        } else if (loc.region != null && !"".equals(loc.region)) {
            return loc.region;
        } else {
            return loc.country != null ? loc.country : "";
        }
    }

    private static void likeItem(Explorable explorable, ExplorableAdapter.Callbacks callbacks,
                                 ExploreDetailsHolder holder, Photo photoItem,
                                 ExploreVideo videoItem, boolean showHeader) {
        animateLike(explorable, callbacks, holder.likeButton, photoItem, videoItem, holder, false, showHeader);
    }

    /**
     * Logs a media-to-trick event labelled "photo" or "video", then an open-trick event, and opens
     * the trick page in the translation's locale.
     */
    private static void openTrick(ExplorableAdapter.Callbacks callbacks, boolean showHeader, Explorable explorable, TrickTranslation trick) {
        Fragment f = asFragment(callbacks);
        Analytics.trackEvent(showHeader ? AnalyticsCategory.MEDIA_ITEM : AnalyticsCategory.FEED,
                "View trick", new StringBuilder(explorable.isStaffPick() ? "photo " : "video ").
                        append(Long.toString(explorable.getId())).append(" to trick ").append(Long.toString(trick.getId())).toString());
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Open trick", Analytics.formatTrick(trick.getTrick()));
        Navigator.openTrickPage(callbacks.getSettings(), trick.getLocale(), trick.getTrick().getId(), f, null);
    }

    private static void likeVideoItem(Explorable explorable, ExplorableAdapter.Callbacks callbacks,
                                      ExploreDetailsHolder holder, Photo photoItem,
                                      ExploreVideo videoItem, boolean showHeader) {
        animateLike(explorable, callbacks, holder.likeButton, photoItem, videoItem, holder, false, showHeader);
    }

    /**
     * Refreshes only for a FeedFragment host, and never while the RecyclerView is computing
     * layout, where notifyDataSetChanged would throw.
     */
    private static void refreshOnChange(ExplorableAdapter.Callbacks callbacks, RecyclerView.Adapter adapter) {
        if (callbacks instanceof FeedFragment) {
            try {
                if (!((FeedFragment) callbacks).getRecyclerView().mRecyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                }
            } catch (RidersException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * item indexes actionsList, which showMenu filled in the same order as the dialog labels.
     */
    private static void runPickedMenuItem(List<ShareAction> actionsList, ExplorableAdapter.Callbacks callbacks, Explorable explorable, boolean hideProfile, boolean hideComments, int item) {
        actionsList.get(item).perform(callbacks, explorable, hideProfile, hideComments);
    }

    private static void openOwnerMenuUnused() {
    }

    /**
     * Returns null when callbacks is not a Fragment; Glide and Navigator receive that null.
     */
    public static Fragment asFragment(ExplorableAdapter.Callbacks callbacks) {
        return callbacks instanceof Fragment ? (Fragment) callbacks : null;
    }
}
