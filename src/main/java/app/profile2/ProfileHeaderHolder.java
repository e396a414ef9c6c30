/*
 * Caches the child views of one profile header row so a RecyclerView adapter can fill them without
 * repeating lookups on every bind. The constructor resolves each view once from the inflated row
 * by resource id and keeps it in a package-visible final field. The holder itself sets no text,
 * images or listeners. Views of the tips section are searched inside that section's container
 * rather than the whole row.
 */
package app.profile2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obretia.ride_allinone.R;

/**
 * Fields are package-private so code in app.profile2 can read them directly. Each is assigned once
 * in the constructor and is null if the inflated layout lacks the matching id, since findViewById
 * returns null in that case.
 */
public class ProfileHeaderHolder extends RecyclerView.ViewHolder {
    final ImageView avatarImage;
    final ImageView backgroundImage;
    final ImageView settingsButton;
    final RadioGroup feedRadioGroup;
    final RadioButton gridRadio;
    final RadioButton listRadio;
    final View followersLayout;
    final TextView followersCount;
    final TextView followersText;
    final View followingLayout;
    final TextView followingCount;
    final TextView followingText;
    final View followButton;
    final View contactButton;
    final TextView bioButton;
    final TextView tricksCount;
    final TextView tricksText;
    final View tricksLayout;
    final View detailsLayout;
    final View backTriangleIcon;
    final TextView nameText;
    final TextView locationText;
    final TextView aboutText;
    final TextView websiteText;
    final View aboutWebsiteLayout;
    final View tipsLayout;
    final View tipsHeader;
    /**
     * Typed as ViewGroup, unlike the plain View fields, so children can be added to or removed
     * from the tips list.
     */
    final ViewGroup tipsLinear;
    final TextView trickRepliesCountText;
    final TextView tipsFooter;
    final ImageView proBadge;

    /**
     * Takes the inflated header row. The casts assume each id maps to a view of the declared
     * widget type. Otherwise a ClassCastException is thrown here, at holder creation, rather than
     * at bind time.
     */
    public ProfileHeaderHolder(View itemView) {
        super(itemView);
        this.avatarImage = (ImageView)itemView.findViewById(R.id.avatar);
        this.backgroundImage = (ImageView)itemView.findViewById(R.id.background);
        this.settingsButton = (ImageView)itemView.findViewById(R.id.profileSettingsButton);
        this.feedRadioGroup = (RadioGroup)itemView.findViewById(R.id.profileFeedRadioGroup);
        this.gridRadio = (RadioButton)itemView.findViewById(R.id.profileGrid);
        this.listRadio = (RadioButton)itemView.findViewById(R.id.profileList);
        this.followersLayout = itemView.findViewById(R.id.followers);
        this.followersCount = (TextView)itemView.findViewById(R.id.followersCount);
        this.followersText = (TextView)itemView.findViewById(R.id.followersText);
        this.followingLayout = itemView.findViewById(R.id.following);
        this.followingCount = (TextView)itemView.findViewById(R.id.followingCount);
        this.followingText = (TextView)itemView.findViewById(R.id.followingText);
        this.followButton = itemView.findViewById(R.id.followButton);
        this.contactButton = itemView.findViewById(R.id.profileContact);
        this.bioButton = (TextView)itemView.findViewById(R.id.profileBioButton);
        this.tricksCount = (TextView)itemView.findViewById(R.id.profileTricksCount);
        this.tricksText = (TextView)itemView.findViewById(R.id.profileTricksText);
        this.tricksLayout = itemView.findViewById(R.id.profileTricks);
        this.detailsLayout = itemView.findViewById(R.id.profileDetails);
        this.backTriangleIcon = itemView.findViewById(R.id.backTriangleIcon);
        this.nameText = (TextView)itemView.findViewById(R.id.name);
        this.locationText = (TextView)itemView.findViewById(R.id.profileLocation);
        this.aboutText = (TextView)itemView.findViewById(R.id.profileAbout);
        this.websiteText = (TextView)itemView.findViewById(R.id.profileWebsite);
        this.aboutWebsiteLayout = itemView.findViewById(R.id.profileAboutWebsitelayout);
        this.tipsLayout = itemView.findViewById(R.id.profileTipsLayout);
        // The tips views are looked up inside tipsLayout, so profileTipsLayout must exist in
        // itemView. If it were missing, these calls would throw a NullPointerException.
        this.tipsHeader = this.tipsLayout.findViewById(R.id.profileTipsLayoutHeader);
        this.tipsLinear = (ViewGroup)this.tipsLayout.findViewById(R.id.profileTipsLinear);
        View tipsFooterLayout = this.tipsLayout.findViewById(R.id.trickTipsLayoutFooter);
        this.trickRepliesCountText = (TextView)this.tipsLayout.findViewById(R.id.trickRepliesCountText);
        this.tipsFooter = (TextView)this.tipsLayout.findViewById(R.id.profileTipsLayoutFooter);
        this.proBadge = (ImageView)itemView.findViewById(R.id.proBadge);

    }
}
