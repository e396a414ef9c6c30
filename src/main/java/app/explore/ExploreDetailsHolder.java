/*
 * Looks up and keeps every view of a details row once, at construction, so adapters that bind the
 * row need no further lookups. The poster, play and double-like views of the media frame are
 * grouped into MediaViews. The user header is wrapped only when its view exists in the inflated
 * layout; otherwise userHeader is null and callers must check it. from() builds a holder and
 * stores it as the view's tag.
 */
package app.explore;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.view.WscRelativeLayout;

import app.recycler2.BaseHolder;

public class ExploreDetailsHolder extends BaseHolder {
    public final UserHeaderHolder userHeader;
    public final MediaViews media;
    public final RelativeLayout tricksLayout;
    public final View detailsDelimiter;

    public final View trickToPost;
    public final View trickLocation;
    public final TextView selfComment;
    public final View detailsButtons;
    public final View likeButton;

    public final TextView geoText;
    public final View geoImage;
    public final ImageView badge;
    public final TextView badgeText;
    public final View commentButton;
    public final TextView commentText;
    public final View moreButton;
    public final WscRelativeLayout container;
    public final TextView commentTextWord;
    public final TextView likesCountText;
    public final View beTheFirstToLikeIt;
    public final TextView name;
    /**
     * Can be null, as ExploreDetailsAdapter passes null here.
     */
    public final RequestManager glide;
    public ExploreDetailsHolder(RequestManager g, View itemView) {
        super(itemView);
        glide=g;
        // The poster, play and double-like views are searched inside this frame, not the whole
        // row.
        View frame = itemView.findViewById(R.id.explorableImage);
        media = new MediaViews(
                frame,
                frame.findViewById(R.id.posterView),
                frame.findViewById(R.id.playView),
                frame.findViewById(R.id.doubleLikeIv));
        View userHeaderView = itemView.findViewById(R.id.userInfoHeader);
        if (userHeaderView != null) {
            userHeader = new UserHeaderHolder(userHeaderView);
        } else {
            userHeader = null;
        }

        tricksLayout = itemView.findViewById(R.id.tricksLayout);
        // Five trick-name rows are added up front so binding can fill or hide them without
        // inflating. Each is inflated with attachToRoot false and then attached by addView.
        for (int i = 0; i < 5; ++i) {
            tricksLayout.addView(
                    LayoutInflater
                            .from(itemView.getContext())
                            .inflate(R.layout.details_trick_name, tricksLayout, false)
            );
        }

        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        View rateTextView = inflater.inflate(R.layout.rate_text, tricksLayout, false);

        RateViews rateViews = new RateViews(
                rateTextView.findViewById(R.id.rateText),
                rateTextView.findViewById(R.id.rateYep),
                rateTextView.findViewById(R.id.rateNope)
        );

        detailsDelimiter = itemView.findViewById(R.id.detailsDelimiter);
        trickToPost = itemView.findViewById(R.id.trickToPost);
        trickLocation = itemView.findViewById(R.id.trickLocation);
        selfComment = (TextView) itemView.findViewById(R.id.selfComment);
        detailsButtons = itemView.findViewById(R.id.detailsButtons);
        likeButton = itemView.findViewById(R.id.likeButton);

        geoText = (TextView) itemView.findViewById(R.id.geoText);
        geoImage = itemView.findViewById(R.id.geoImage);
        badge = (ImageView) itemView.findViewById(R.id.badge);
        badgeText = (TextView) itemView.findViewById(R.id.badgeText);
        commentButton = itemView.findViewById(R.id.commentButton);
        commentText = (TextView) itemView.findViewById(R.id.commentText);
        moreButton = itemView.findViewById(R.id.moreButton);
        container = itemView.findViewById(R.id.container);
        commentTextWord = (TextView) itemView.findViewById(R.id.commentTextWord);
        likesCountText = (TextView) itemView.findViewById(R.id.likesCountText);
        itemView.findViewById(R.id.likesListView);
        beTheFirstToLikeIt = itemView.findViewById(R.id.beTheFirstToLikeIt);
        name = (TextView) itemView.findViewById(R.id.name1);
    }

    public static ExploreDetailsHolder from(View v,RequestManager g) {
        ExploreDetailsHolder h = new ExploreDetailsHolder(g,v);
        // Storing the holder as the view's tag lets code that holds only the view get it back
        // through getTag().
        v.setTag(h);
        return h;
    }

    void setComment(String text) {
    }
}
