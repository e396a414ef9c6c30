/*
 * Feeds a RecyclerView with a profile header followed by the user's posts, shown either as a
 * three-column grid of square thumbnails or as a one-column list of detail cards. Position 0 is
 * always the header and item i sits at position i + 1; the isListLayout flag picks the view type
 * of every other position. The header binds user info, follow state, tips and a grid/list toggle.
 * The toggle changes the StaggeredGridLayoutManager span count, and a scroll offset gathered
 * through addScrollOffset is applied after the next pass. Following and unfollowing update the
 * header and local preferences at once, then start FollowService with the new state.
 */
package app.profile2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.service.FollowService;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.ExtendedUser;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.Tip;

import actions.ExplorableAdapter;
import actions.ExplorableListListener;
import actions.ItemsListener;

import app.explore.DetailsAdapter;
import app.explore.ExploreDetailsHolder;

import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.prefs.PictureUtils;

import app.profile.BioField;
import app.profile.ProfileAction;
import app.profile.ProfileFragment;

import app.trick.TrickFragment;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import dialogs.AlertDialogFragment;
import dialogs.AlertListener;
import dialogs.ListDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemsListener, ExplorableListListener {

    /**
     * Posts shown below the header; never null, and the header adds one position on top of its
     * size.
     */
    private final List<Explorable> items;
    /**
     * Selects view type 2 (list card) over 1 (grid tile) for every non-header position;
     * onLayoutToggled flips it together with the span count.
     */
    private       boolean          isListLayout;
    private RecyclerView recyclerView;
    /**
     * Scroll distance gathered through addScrollOffset and consumed once by restoreScroll after a
     * layout switch, which resets it to 0.
     */
    private int pendingScrollOffset;
    private final Fragment fragment;
    /**
     * Holds the app language read from preferences at construction and is passed as the last
     * argument of DetailsAdapter.bindItem.
     */
    private final String sessionId;

    /**
     * Profile being shown; header binding reads it directly, so it must be set before position 0
     * binds, while getUserId returns -1 for null.
     */
    private ExtendedUser user;
    private Tip[] tips;
    private int tipCount;
    private boolean isOwnProfile;

    /**
     * Screen width in pixels, refreshed on every onCreateViewHolder; grid tiles take a third of it
     * and list media and cards receive it whole.
     */
    private int tileSize;

    public boolean isListLayout() {
        return isListLayout;
    }

    /**
     * Accumulates rather than replaces, so several scroll events before a layout switch add up;
     * the total is applied and cleared in restoreScroll.
     */
    public void addScrollOffset(int scrollY) {
        pendingScrollOffset += scrollY;
    }

    public void setListLayout(boolean listLayout) {
        isListLayout = listLayout;
    }

    public ProfileAdapter(List<Explorable> items,
                          Fragment fragment,
                          boolean isOwnProfile,
                          ExtendedUser user,
                          RecyclerView recyclerView) {
        this.fragment = fragment;
        this.isOwnProfile = isOwnProfile;
        this.user = user;
        this.recyclerView = recyclerView;
        // A null list becomes an empty one; a non-null list is kept as the same object, so
        // updateItems later clears and refills the caller's list.
        this.items = items == null ? new ArrayList<Explorable>() : items;
        this.sessionId = AppPrefs.getAppLanguage(fragment.getActivity());
    }


    /**
     * Only stores the new data; the caller must notify the adapter for the header to show it.
     */
    public void setProfileData(ExtendedUser user, Tip[] tips, int tipCount) {
        this.user = user;
        this.tips = tips;
        this.tipCount = tipCount;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void updateItems(final List<Explorable> items) {
        // Copies into the held list instead of replacing the reference, so the list handed out by
        // getItems shows the current posts.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onItemToggled(long itemId) {
        notifyDataSetChanged();
    }

    @Override
    public void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra position is the header, so an empty post list still gives a count of 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 header, 1 grid tile and 2 list card; onCreateViewHolder and onBindViewHolder
        // switch on these same numbers.
        if (position == 0) {
            return 0;
        } else {
            return isListLayout ? 2 : 1;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Index into items; the header at position 0 gives -1.
        int indexLoc = position - 1;
        int type = holder.getItemViewType();

        // Every third item preloads the media of the items around it
        if (indexLoc % 3 == 0) {

            // Java's % keeps the sign, so the header's -1 never enters this block. The window
            // starts six before the current index (or at 0) and stops before index + 6 and before
            // the last index of the list: for indexLoc 9 it visits 3 through 14 in a list of 20,
            // but only 3 through 8 in a list of 10.
            for (int i = indexLoc > 5 ? indexLoc - 6 : 0; i < indexLoc + 6 && i < items.size() - 1; i++) {
                bindMedia(items.get(i), holder);
            }
        }

        if (position > 0) {
            // Only reached for real items, so indexLoc lies between 0 and items.size() - 1.
            final Explorable item = items.get(indexLoc);
            // Rebinding replaces the listener, so a recycled view never opens the post it showed
            // before.
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    Analytics.trackEvent(AnalyticsCategory.PROFILE, "Select reply", Long.toString(getUserOf(ProfileAdapter.this).id));
                    Navigator.openExplorableComments(getFragment(ProfileAdapter.this).getActivity(), item,
                            item.getOwner(), getFragment(ProfileAdapter.this));
                }
            });

            switch (type) {
                case 1:
                    // A third of the screen width gives three square tiles per row, e.g. a 1080 px
                    // wide screen yields 360 x 360 tiles.
                    holder.itemView.getLayoutParams().width = tileSize / 3;
                    holder.itemView.getLayoutParams().height = tileSize / 3;
                    ((GridItemViewHolder) holder).videoIndicator.setVisibility(
                            item.isStaffPick() ? View.GONE : View.VISIBLE);
                    // The video indicator set just above is hidden for staff picks and shown for
                    // every other item; the thumbnail is then loaded through bindMedia.
                    bindMedia(item, holder);
                    break;
                case 2:
                    // List cards are bound only when the hosting fragment implements
                    // ExplorableAdapter.Callbacks; otherwise the card keeps what it showed last.
                    if (fragment instanceof ExplorableAdapter.Callbacks) {
                        DetailsAdapter.bindItem(item, (ExploreDetailsHolder) holder,
                                (ExplorableAdapter.Callbacks) fragment,
                                false, tileSize, this, false,
                                null, false, false, sessionId);
                    }
                    break;

            }
        } else {
            bindHeader(holder);
        }
    }

    /**
     * Chooses the loader from the holder's view type, not from the item: a grid holder receives a
     * medium square thumbnail, a list holder a large image scaled to the item's aspect ratio, and
     * the header type does nothing.
     */
    private void bindMedia(Explorable item, RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == 1) {
            PictureUtils.loadPictureWithSize(item.getTimestamp(),
                    fragment, PictureUtils.PictureSize.MEDIUM,
                    ((GridItemViewHolder) holder).thumbnail,
                    R.drawable.empty, false);
        } else if (holder.getItemViewType() == 2) {

            // item.getTimestamp() is the image source in both branches; here it is scaled with the
            // item's aspect ratio before loading.
            String url = PictureUtils.scaleUrlWithRatio(
                    item.getTimestamp(),
                    holder.itemView.getContext(),
                    PictureUtils.PictureSize.LARGE,
                    item.getAspectRatio());
            // The request goes through the fragment with no target view, the tile size as width
            // and 0 as the last argument.
            if (fragment instanceof ExplorableAdapter.Callbacks) {
                ((ExplorableAdapter.Callbacks) fragment).loadImage(
                        null, url, R.drawable.empty, this.tileSize, false, 0);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Updated on every holder creation, so tileSize follows the current screen width before
        // any bind uses it.
        tileSize = AppUtils.getScreenSize(parent.getContext()).width;
        int gridItemSize = PictureUtils.getPictureSide(parent.getContext(), PictureUtils.PictureSize.MEDIUM);
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.profile_grid_item, parent, false);
            return new GridItemViewHolder(view, (ImageView) view.findViewById(R.id.profileGrid),
                    view.findViewById(R.id.profileGridVideoInd));

        } else if (viewType == 2) {
            return ExploreDetailsHolder.from(inflater.inflate(R.layout.no_scroll_details, parent, false), null);
        } else {
            // Any type other than 1 or 2, which here means 0, gets the header layout.
            return new ProfileHeaderHolder(inflater.inflate(R.layout.profile, parent, false));
        }
    }

    private void bindHeader(RecyclerView.ViewHolder holder) {
        // Position 0 always has type 0, whose holder is created as a ProfileHeaderHolder, so this
        // cast holds.
        final ProfileHeaderHolder theHolder = (ProfileHeaderHolder) holder;

        // The grid/list toggle is hidden when there are no posts to lay out.
        theHolder.feedRadioGroup.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);

        loadAvatar(theHolder.avatarImage);
        // Every tap is logged, but only the owner of the profile gets the image menu.
        theHolder.avatarImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Analytics.trackEvent(AnalyticsCategory.PROFILE, "Tap avatar image", Long.toString(getUserOf(ProfileAdapter.this).id));
                Analytics.trackEvent(AnalyticsCategory.PROFILE, "Tap avatar image : Profile", "" + isOwnProfileOf(ProfileAdapter.this));
                if (isOwnProfileOf(ProfileAdapter.this)) {
                    showMenu("User image menu");
                }
            }
        });

        // Same pattern as the avatar: log the tap and open the background menu only on the own
        // profile.
        theHolder.backgroundImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Analytics.trackEvent(AnalyticsCategory.PROFILE, "Tap background image", Long.toString(getUserOf(ProfileAdapter.this).id));
                Analytics.trackEvent(AnalyticsCategory.PROFILE, "Tap background image : Profile", "" + isOwnProfileOf(ProfileAdapter.this));
                if (isOwnProfileOf(ProfileAdapter.this)) {
                    showMenu("Background image menu");
                }

            }
        });

        bindProfileInfo(theHolder);
        // isFollowedByMe reads the stored following ids, so the follow buttons reflect local
        // preferences at bind time.
        setupFollowButton(theHolder, isFollowedByMe());


        // The header spans all columns of the grid
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Wraps the existing params so their size values carry over, while full span makes the
        // header cross every column in grid mode.
        StaggeredGridLayoutManager.LayoutParams newLp = new StaggeredGridLayoutManager.LayoutParams(lp);
        newLp.setFullSpan(true);
        holder.itemView.setLayoutParams(newLp);

        // Tints the toggle icons after 100 ms to match the current layout flag, then refreshes the
        // toggle's visibility.
        updateLayoutIcons(theHolder, isListLayout ? R.id.profileList : R.id.profileGrid, 100);

        // The listener is attached on every bind, replacing the one from the previous bind of this
        // view.
        theHolder.feedRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onLayoutToggled(theHolder, group, checkedId));

        // getArguments() must not be null; HIDE_BACK set to true hides the back arrow, and a
        // missing key reads as false, so the arrow shows.
        if (fragment.getArguments().getBoolean("HIDE_BACK")) {
            theHolder.backTriangleIcon.setVisibility(View.GONE);
        } else {
            theHolder.backTriangleIcon.setVisibility(View.VISIBLE);
            theHolder.backTriangleIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    getFragment(ProfileAdapter.this).getActivity().onBackPressed();
                }
            });
        }

        // When the user's id equals ProfileFragment.PAGE_LIMIT the tips block is hidden; the
        // follow counts use the same check.
        if (user.id == ProfileFragment.PAGE_LIMIT) {
            theHolder.tipsLayout.setVisibility(View.GONE);
        } else {
            // Passes null as the fourth argument; tips and tipCount are those last given to
            // setProfileData.
            TrickFragment.populateTips(fragment, user.id, tipCount,
                    null, tips, theHolder.tipsLayout, theHolder.tipsLinear,
                    theHolder.trickRepliesCountText, theHolder.tipsHeader, theHolder.tipsFooter, user.getName());
        }
    }

    /**
     * Fills name, about, location, website, counts and buttons from user; each text view is hidden
     * when its value is empty.
     */
    private void bindProfileInfo(final ProfileHeaderHolder holder) {
        loadBackground(holder);

        holder.nameText.setText(user.getName());
        holder.aboutText.setVisibility(TextUtils.isEmpty(user.getAbout()) ? View.GONE : View.VISIBLE);
        holder.aboutText.setText(user.getAbout());

        // The details row stays visible when either location or website is present.
        holder.detailsLayout.setVisibility(
                TextUtils.isEmpty(user.getLocationName()) && TextUtils.isEmpty(user.getWebsiteUrl()) ?
                        View.GONE : View.VISIBLE);

        holder.locationText.setVisibility(TextUtils.isEmpty(user.getLocationName()) ? View.GONE : View.VISIBLE);
        holder.locationText.setText(user.getLocationName());

        holder.websiteText.setVisibility(TextUtils.isEmpty(user.getWebsiteUrl()) ? View.GONE : View.VISIBLE);
        String webSite = user.getWebsiteUrl();
        // The link text and its listener are set only for a non-empty URL.
        if (webSite != null && !webSite.equals("")) {
            // Links without a scheme are opened as http
            if (!webSite.startsWith("http://") && !webSite.startsWith("https://")) {
                webSite = "http://" + webSite;
            }
            holder.websiteText.setText(webSite);
            // Copied into a final local so the anonymous listener can capture the adjusted URL.
            final String link = webSite;
            holder.websiteText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    BioField.WEBSITE.openLink(getFragment(ProfileAdapter.this).getActivity(),
                            link, getUserOf(ProfileAdapter.this).id, "", AnalyticsCategory.PROFILE);
                }
            });
        }

        // Following figures are shown only when the user's id differs from
        // ProfileFragment.PAGE_LIMIT; updateFollowCounts fills the followers side.
        if (user.id != ProfileFragment.PAGE_LIMIT) {
            holder.followingLayout.setVisibility(View.VISIBLE);
            updateFollowCounts(holder);
            long followingNum = user.getFollowing();
            holder.followingCount.setText(AppUtils.formatCount(followingNum));
            // Counts above 1000 are passed as quantity 5 before the plural form is chosen, e.g.
            // 2500 becomes 5 while 3 stays 3.
            holder.followingText.setText(fragment.getResources().getQuantityText(R.plurals.followingsNoCountPlurals,
                    followingNum > 1000 ? 5 : (int) followingNum));
            // With no followings the row gets no listener, so tapping it does nothing.
            if (followingNum > 0) {
                holder.followingLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        Analytics.trackEvent(AnalyticsCategory.PROFILE, "Following", Long.toString(getUserIdOf(ProfileAdapter.this)));
                        // The user's id is passed for both id arguments of the list screen.
                        Navigator.openUserList(getFragment(ProfileAdapter.this).getActivity()
                                , addmedia.UserListFragment.ListMode.FOLLOWING, getUserIdOf(ProfileAdapter.this), getUserIdOf(ProfileAdapter.this), getFragment(ProfileAdapter.this),
                                null);
                    }
                });
            } else {
                holder.followingLayout.setOnClickListener(null);
            }
        } else {
            holder.followingLayout.setVisibility(View.GONE);
        }

        holder.tricksCount.setText(AppUtils.formatCount(user.tricksCount));
        // Same cap as the following label: more than 1000 tricks selects the plural form for 5.
        holder.tricksText.setText(fragment.getResources().getQuantityText(
                R.plurals.tricksNoCountPlurals,
                user.tricksCount > 1000 ? 5 : (int) user.tricksCount));
        holder.tricksLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // The count is read at tap time, so a user without tricks gets no navigation and
                // no event.
                if(getUserOf(ProfileAdapter.this).tricksCount > 0){
                    Analytics.trackEvent(AnalyticsCategory.PROFILE, "Progress", Long.toString(getUserOf(ProfileAdapter.this).id));
                    Navigator.openUserTricks(getFragment(ProfileAdapter.this).getActivity(), getUserOf(ProfileAdapter.this), getFragment(ProfileAdapter.this));
                }
            }
        });


        // Other people's profiles show the button with empty text and no drawable padding.
        holder.bioButton.setText(fragment.getString(isOwnProfile ? R.string.profile_bio : R.string.empty));
        // 10 dp converted to pixels: at density 3.0 this is 30 px.
        holder.bioButton.setCompoundDrawablePadding(isOwnProfile
                ? (int) (10 * fragment.getResources().getDisplayMetrics().density)
                : 0);
        holder.bioButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Analytics.trackEvent(AnalyticsCategory.PROFILE, "Bio", Long.toString(getUserOf(ProfileAdapter.this).id));
                Navigator.openUserDetail(getFragment(ProfileAdapter.this).getActivity(), getUserOf(ProfileAdapter.this), getFragment(ProfileAdapter.this));
            }
        });

        holder.locationText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Visitors can tap the location without effect; only the owner opens the bio
                // editor.
                if (!isOwnProfile) return;
                Analytics.trackEvent(AnalyticsCategory.PROFILE, "Bio from About", Long.toString(getUserOf(ProfileAdapter.this).id));
                Navigator.openBioEditor(getFragment(ProfileAdapter.this).getActivity(), getUserOf(ProfileAdapter.this), getFragment(ProfileAdapter.this));
            }
        });

        // Contact is offered only on someone else's profile that has social links; the dialog
        // lists them.
        if (user.hasSocialLinks() && !isOwnProfile) {
            holder.contactButton.setVisibility(View.VISIBLE);
            holder.contactButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    Analytics.trackEvent(AnalyticsCategory.PROFILE, "Contact", Long.toString(getUserOf(ProfileAdapter.this).id));
                    showContactDialogOf(ProfileAdapter.this);
                }
            });
        } else {
            holder.contactButton.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the badge's space in the layout when it is not shown.
        if (isOwnProfile && AppPrefs.hasPro(holder.proBadge.getContext())) {
            holder.proBadge.setVisibility(View.VISIBLE);
        } else {
            holder.proBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * isFollowedByMe is the state to render: read from preferences on bind, or the new state after
     * a toggle.
     */
    private void setupFollowButton(final ProfileHeaderHolder holder, final boolean isFollowedByMe) {
        // The follow button appears only on someone else's profile that is not yet followed; a
        // followed profile shows the followed icon on the settings button instead.
        if (!isOwnProfile && !isFollowedByMe) {
            holder.followButton.setVisibility(View.VISIBLE);
            holder.followButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    // Re-reads the stored state at tap time rather than the captured flag, so a
                    // change since the bind is respected.
                    boolean follow = !isFollowedByMeOf(ProfileAdapter.this);
                    toggleFollowOf(ProfileAdapter.this, follow, holder);
                }
            });
        } else {
            holder.followButton.setVisibility(View.GONE);
        }

        if (isOwnProfile) {
            // On the own profile the settings button keeps its visibility from the layout and
            // opens the full settings menu.
            holder.settingsButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    showMenuOf(ProfileAdapter.this, "Settings menu");
                }
            });
        } else if (isFollowedByMe) {

            holder.settingsButton.setVisibility(View.VISIBLE);
            holder.settingsButton.setImageDrawable(AppUtils.getDrawableCompat(fragment.getActivity(), R.drawable.profile_followed));
            // The listener captures the current followed state; a tap asks for confirmation before
            // unfollowing.
            holder.settingsButton.setOnClickListener(new FollowClickListener(this, isFollowedByMe, holder));
        } else {
            holder.settingsButton.setVisibility(View.GONE);
        }
    }


    private void onLayoutToggled(final ProfileHeaderHolder holder,
                                 RadioGroup group, int checkedId) {
        updateLayoutIcons(holder, checkedId, 0);
        // Any id other than the grid button counts as list, and the span count below becomes 3 for
        // grid or 1 for list.
        isListLayout = checkedId != R.id.profileGrid;
        ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(
                checkedId == R.id.profileGrid ? 3 : 1);


        Analytics.trackEvent(AnalyticsCategory.PROFILE,
                checkedId == R.id.profileGrid ? "Switch layout : Grid" : "Switch layout : List",
                Long.toString(user.id));

        // The header stays hidden until the posted restoreScroll runs on a later pass of the main
        // loop, which applies the pending offset and shows it again.
        holder.itemView.setVisibility(View.INVISIBLE);
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                restoreScroll(holder);
            }
        });
    }


    private void restoreScroll(ProfileHeaderHolder holder) {
        // Read and reset before scrolling so the same offset is never applied twice.
        int offset = pendingScrollOffset;
        pendingScrollOffset = 0;
        recyclerView.scrollBy(0, offset);
        // Undoes the INVISIBLE set in onLayoutToggled.
        holder.itemView.setVisibility(View.VISIBLE);
    }

    /**
     * delay is in milliseconds: 0 when the user toggles, 100 on bind.
     */
    private void updateLayoutIcons(final ProfileHeaderHolder holder, final int checkedId,
                       long delay) {
        holder.itemView.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getFragment(ProfileAdapter.this).getActivity();
                // Skips tinting when the fragment has no activity, but still refreshes the toggle
                // visibility below.
                if(activity != null)
                {
                    // Index 0 of getCompoundDrawables is the left drawable; the checked option is
                    // tinted white and the other dark grey.
                    AppUtils.tintDrawable(activity,
                            holder.gridRadio.getCompoundDrawables()[0], checkedId == R.id.profileGrid
                                    ? R.color.white : R.color.darkGreyButtonBackground);
                    AppUtils.tintDrawable(activity,
                            holder.listRadio.getCompoundDrawables()[0], checkedId == R.id.profileList
                                    ? R.color.white : R.color.darkGreyButtonBackground);
                }
                // Ends in updateEmptyState, hiding the toggle if the post list is empty.
                updateLayoutIconsOf(ProfileAdapter.this, holder);

            }
        }, delay);
    }

    private void updateEmptyState(ProfileHeaderHolder holder) {
        holder.feedRadioGroup.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void loadAvatar(ImageView avatar) {

        // On the own profile the photo stored in preferences is used instead of user.pictureUrl.
        String avatarUrl = isOwnProfile ? AppPrefs.getUserPhoto(avatar.getContext()) : user.pictureUrl;

        // With no URL nothing is loaded and the view keeps its current image.
        if (avatarUrl != null && !"".equals(avatarUrl)) {
            PictureUtils.loadPictureWithSize(avatarUrl, fragment, PictureUtils.PictureSize.LARGE, avatar, R.drawable.profile_default_avatar, true);
        }
    }

    private void loadBackground(ProfileHeaderHolder holder) {
        // Only a fragment implementing ExplorableAdapter.Callbacks can load the background;
        // otherwise the view is left as is.
        if (fragment instanceof ExplorableAdapter.Callbacks) {
            String sizedBg = PictureUtils.scaleUrl(isOwnProfile ? AppPrefs.getUserBackground(fragment.getActivity())
                    : user.backgroundImage,
                    fragment.getActivity(),
                    PictureUtils.PictureSize.LARGE);

            // Minimum height is the screen width divided by 2.2: 1080 px gives 490 px after
            // truncation.
            int minBgHeight = (int) (AppUtils.getScreenSize(fragment.getActivity()).width / 2.2);
            ((ExplorableAdapter.Callbacks) fragment).loadImage(
                    holder.backgroundImage, sizedBg, R.color.profileDefaultBgColor, AppUtils.getScreenSize(fragment.getActivity()).width,
                    false, minBgHeight);
        }
    }

    /**
     * which indexes the action list built by showMenu, whose order matches the labels shown; the
     * menu title is passed on to the action.
     */
    private void onMenuItemSelected(ArrayList actions, final String title, int which) {

        ((ProfileAction) actions.get(which)).performAction(fragment.getActivity(),
                fragment, user, title);
    }

    /**
     * fields and links are filled together by showContactDialog, so the same index picks a network
     * and its value.
     */
    private void onContactSelected(List fields, List links, int which) {
        ((BioField) fields.get(which)).openLink(fragment.getActivity(),
                (String) links.get(which),
                user.id,
                "Contact : ",
                AnalyticsCategory.PROFILE);


    }

    private void onContactCancelled() {
        // Logged when the contact dialog is dismissed without a choice.
        Analytics.trackEvent(AnalyticsCategory.PROFILE, "Contact : Cancel", Long.toString(user.id));
    }

    /**
     * Gathers the user's non-empty social values and shows them in a list dialog; a choice opens
     * the value through its BioField.
     */
    private void showContactDialog() {

        final List<String> labels = new ArrayList<>();
        final List<BioField> fields = new ArrayList<>();
        final List<String> links = new ArrayList<>();

        // Each non-empty value adds one entry to all three lists at once, keeping them aligned by
        // index: the four networks hasSocialLinks checks, each with its own getter.
        if (!TextUtils.isEmpty(user.getFacebook())) {
            labels.add(fragment.getString(BioField.FACEBOOK.titleResId));
            fields.add(BioField.FACEBOOK);
            links.add(user.getFacebook());
        }
        if (!TextUtils.isEmpty(user.getSnapchat())) {
            labels.add(fragment.getString(BioField.SNAPCHAT.titleResId));
            fields.add(BioField.SNAPCHAT);
            links.add(user.getSnapchat());
        }
        if (!TextUtils.isEmpty(user.getTwitter())) {
            labels.add(fragment.getString(BioField.TWITTER.titleResId));
            fields.add(BioField.TWITTER);
            links.add(user.getTwitter());
        }
        if (!TextUtils.isEmpty(user.getVk())) {
            labels.add(fragment.getString(BioField.VK.titleResId));
            fields.add(BioField.VK);
            links.add(user.getVk());
        }

        // labels sets the order and number of rows, so which in the click listener indexes fields
        // and links directly.
        ListDialogFragment listDialog = ListDialogFragment.showListDialog(fragment.getActivity(),
                fragment.getString(R.string.contacts),
                labels);
        listDialog.setItemClickListener((which) -> onContactSelected(fields, links, which));
        listDialog.setCancelListener(() -> onContactCancelled());
    }

    /**
     * title picks which actions appear and is handed to the chosen action.
     */
    private void showMenu(final String title) {
        // Sized for every action, the most the filter can keep.
        final List<String> labels = new ArrayList<>(ProfileAction.values().length);
        final ArrayList<ProfileAction> availableActions = new ArrayList<>(ProfileAction.values().length);


        // Editing the bio and the settings are only offered from the settings menu
        for (ProfileAction action : ProfileAction.values()) {
            if ("Settings menu".equals(title) || !(action == ProfileAction.EDIT_BIO || action == ProfileAction.SETTINGS)) {

                availableActions.add(action);
                labels.add(fragment.getString(action.labelRes));
            }
        }

        // The dialog has an empty title; the given title serves only for filtering and for the
        // action.
        ListDialogFragment listDialog = ListDialogFragment.showListDialog(fragment.getActivity(), "", labels);


        listDialog.setItemClickListener((which) -> onMenuItemSelected(availableActions, title, which));
    }

    private void onFollowChanged(boolean isFollowedByMe, ProfileHeaderHolder holder) {

        // Applies the change locally at once: following adds 1 to the follower count and
        // unfollowing subtracts 1, so 41 becomes 42 on follow.
        long newFollowersCount = user.getFollowersCount() + (isFollowedByMe ? 1 : -1);
        user.followers = newFollowersCount;
        if (ProfileFragment.PAGE_LIMIT != user.id) {
            updateFollowCounts(holder);
        }

        // Rebuilds the follow and settings buttons for the new state.
        setupFollowButton(holder, isFollowedByMe);

        // Keeps the stored following count and id list in step, so isFollowedByMe reads the new
        // state on the next bind.
        AppPrefs.addFollowingCount(fragment.getActivity(), isFollowedByMe ? 1 : -1);
        AppPrefs.updateFollowing(fragment.getActivity(), user.id, isFollowedByMe);
    }

    /**
     * The screen and preferences change first, then the event is logged and FollowService is
     * started with the new state, the user id and the user name.
     */
    private void toggleFollow(boolean toggledFollowState, ProfileHeaderHolder holder) {
        onFollowChanged(toggledFollowState, holder);
        Analytics.trackEvent(AnalyticsCategory.PROFILE,
                toggledFollowState ? "Follow" : "Unfollow",
                Long.toString(user.id));
        fragment.getActivity().startService(new Intent(fragment.getActivity(),
                FollowService.class)
                .putExtra("FOLLOW", toggledFollowState)
                .putExtra("USER_ID", user.id)
                .putExtra("USER_NAME", user.getName()));
    }


    private void updateFollowCounts(final ProfileHeaderHolder holder) {

        // getUserId gives -1 for a null user.
        if (getUserId() != ProfileFragment.PAGE_LIMIT) {


            long followersNum = getFollowerCount();
            holder.followersCount.setText(AppUtils.formatCount(followersNum));
            // Same cap as the other labels: more than 1000 followers selects the plural form for
            // 5.
            holder.followersText.setText(fragment.getResources().getQuantityText(R.plurals.followersNoCountPlurals,
                    followersNum > 1000 ? 5 : (int) followersNum));

            // A zero count clears the listener so the empty followers list cannot be opened.
            if (followersNum != 0) {
                holder.followersLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        Analytics.trackEvent(AnalyticsCategory.PROFILE, "Followers", Long.toString(getUserIdOf(ProfileAdapter.this)));
                        Navigator.openUserList(getFragment(ProfileAdapter.this).getActivity(),
                                addmedia.UserListFragment.ListMode.FOLLOWERS, getUserIdOf(ProfileAdapter.this), getUserIdOf(ProfileAdapter.this), getFragment(ProfileAdapter.this),
                                null);
                    }
                });
            } else {
                holder.followersLayout.setOnClickListener(null);
            }
        } else {

            // When the id equals PAGE_LIMIT the following row and the followers number are made
            // invisible and lose their listeners.
            holder.followingLayout.setVisibility(View.INVISIBLE);
            holder.followingLayout.setOnClickListener(null);
            holder.followersCount.setVisibility(View.INVISIBLE);
            holder.followersCount.setOnClickListener(null);
        }
    }

    /**
     * Click handler for the followed icon on someone else's profile; it asks for confirmation and
     * leaves the change to UnfollowConfirmListener.
     */
    private class FollowClickListener extends DebouncedClickListener {
        /**
         * State captured when the listener was built; it is true at the one place this class is
         * created.
         */
        private final boolean isFollowedByMe;
        private final ProfileHeaderHolder holder;
        private final ProfileAdapter adapter;

        FollowClickListener(ProfileAdapter adapter, boolean isFollowedByMe,
                            ProfileHeaderHolder holder) {
            this.adapter = adapter;
            this.isFollowedByMe = isFollowedByMe;
            this.holder = holder;
        }

        @Override
        public void onClicked(View v) {
            // Needs the fragment to be attached; the activity supplies the dialog strings, with
            // the user's name in the question.
            FragmentActivity activity = getFragment(adapter).getActivity();
            AlertDialogFragment
                    .show(activity,
                            activity.getString(R.string.yes),
                            activity.getString(R.string.no),
                            activity.getString(R.string.areYouSureToUnfollow,
                                    getUserOf(adapter).getName()))
                    .setListener(new UnfollowConfirmListener(this));
        }

    }

    private class UnfollowConfirmListener implements AlertListener {
        private final FollowClickListener clickListener;

        UnfollowConfirmListener(FollowClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onPositive(Bundle args) {
            // Inverts the captured state, so a confirmed tap unfollows.
            toggleFollowOf(clickListener.adapter, !clickListener.isFollowedByMe,
                    clickListener.holder);
        }

        @Override
        public void onNegative(Bundle args) { }
    }

    /**
     * On the own profile the count stored in preferences is used instead of the user object's.
     */
    private long getFollowerCount() {
        return isOwnProfile ? AppPrefs.getFollowersCount(fragment.getActivity())
                : user.getFollowersCount();
    }

    private long getUserId() {
        return user == null ? -1 : user.id;
    }

    /**
     * Scans the following ids stored in preferences as a JSON array; a missing or empty value, an
     * id not in the list or unparsable JSON each give false.
     */
    private boolean isFollowedByMe() {
        String followingIds = AppPrefs.getFollowingIds(fragment.getActivity());
        if (followingIds != null && !"".equals(followingIds)) {
            try {
                JSONArray array = new JsonArrayWrapper(followingIds);
                for (int i = 0; i < array.length(); i++) {
                    if (user.id == array.getLong(i)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                // A parse error is only printed, and the method then returns false.
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<Explorable> getItems() {
        return items;
    }

    /**
     * Package-level accessors used by the anonymous listeners and inner classes, which reach the
     * adapter through ProfileAdapter.this or a stored reference.
     */
    static Fragment getFragment(ProfileAdapter adapter) {
        return adapter.fragment;
    }

    static boolean isOwnProfileOf(ProfileAdapter adapter) {
        return adapter.isOwnProfile;
    }

    static ExtendedUser getUserOf(ProfileAdapter adapter) {
        return adapter.user;
    }

    static long getUserIdOf(ProfileAdapter adapter) {
        return adapter.getUserId();
    }

    static boolean isFollowedByMeOf(ProfileAdapter adapter) {
        return adapter.isFollowedByMe();
    }

    /**
     * Only refreshes the grid/list toggle's visibility, through updateEmptyState.
     */
    static void updateLayoutIconsOf(ProfileAdapter adapter, ProfileHeaderHolder holder) {
        adapter.updateEmptyState(holder);
    }

    static void showContactDialogOf(ProfileAdapter adapter) {
        adapter.showContactDialog();
    }

    static void showMenuOf(ProfileAdapter adapter, String title) {
        adapter.showMenu(title);
    }

    /**
     * Shared entry point of the follow button and the confirmed unfollow.
     */
    static void toggleFollowOf(ProfileAdapter adapter, boolean followState,
                               ProfileHeaderHolder holder) {
        adapter.toggleFollow(followState, holder);
    }
}
