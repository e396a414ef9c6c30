/*
 * Feeds a RecyclerView list of Explorable items placed behind two fixed leading rows. Row 0 is a
 * header and row 1 an add-post row, so item i sits at adapter position i + 2. Each row kind maps
 * to a view type, and the constructor registers a holder for each registered type with the
 * HostContext base; three of them receive the adapter's own copy of the item list. Selection is
 * kept as a list of owner ids toggled through ItemsListener, and the whole list is replaced
 * through ExplorableListListener.
 */
package actions;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.Explorable;

import app.explore.AddMediaAdapter;
import app.explore.DetailsAdapter;
import app.explore.ExploreActionBarAdapter;
import app.explore.ExploreDetailsAdapter;
import app.explore.ExploreRateAdapter;
import app.explore.UserHeaderHolder;

import requests.ApiUrls;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;

import com.obretia.ride_allinone.controller.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.recycler2.BaseHolder;
import app.recycler2.HostContext;

public class ExplorableAdapter extends HostContext implements
      ItemsListener, ExplorableListListener {
  /**
   * getTypeForPosition indexes these constants by declaration order, so CUSTOM_IMAGE_INDEX is 0
   * and FOOTER_VIEW_INDEX is 5; reordering the constants changes that mapping.
   */
  private enum ViewType {
    CUSTOM_IMAGE_INDEX(-1), RATING_VIEW_INDEX(-2), COMMON_VIEW_INDEX(0), ADD_POST_VIEW_INDEX(-3),
    HEADER_VIEW_INDEX(1), FOOTER_VIEW_INDEX(2);

    ViewType(int value) {
    }
  }


  /**
   * These are hooks that the holders and this adapter call for settings, navigation, actions and
   * image loading; getSettings is already called during construction to read screen size and
   * language.
   */
  public interface Callbacks {
    BaseActivity getSettings();
    void onDetailsRequested(Explorable explorable);
    void onItemSelected(Explorable explorable);
    void onItemAction(String action, Explorable explorable);
    void loadImage(ImageView iv, String url, int size, int defaultResource, boolean fitImage, int maxWidth);
  }

  /**
   * The registered holders are handed this same list object, so edits made through the adapter are
   * seen by them too.
   */
  private final List<Explorable> items;
  private boolean showActions;
  /**
   * Holds owner ids, not item ids; onItemToggled adds or removes one, and isNotSelected reads
   * them.
   */
  private List<Long> selectedIds = new ArrayList<>();
  private boolean showDetails = false;
  private boolean showComments;
  private final Callbacks callbacks;

  public ExplorableAdapter(List<Explorable> items, Callbacks callbacks, boolean showActions, String title, boolean showDetails,
			boolean showComments) {
    // Copying means later changes to the caller's list do not reach the adapter; a null argument
    // gives an empty list.
    this.items = (items == null ? new ArrayList<>() : new ArrayList<>(items));

    this.showActions = showActions;
    this.showDetails = showDetails;
    this.showComments = showComments;
    // The width is read once and handed to the holders that size images; callbacks must be
    // non-null here, before the field is assigned.
    int width = AppUtils.getScreenSize(callbacks.getSettings()).width;
    registerHolder(ViewType.HEADER_VIEW_INDEX, new ExploreActionBarAdapter(this));
    registerHolder(ViewType.CUSTOM_IMAGE_INDEX, new ExploreDetailsAdapter(this, this.items, callbacks, width));
    registerHolder(ViewType.RATING_VIEW_INDEX, new ExploreRateAdapter(this, this.items));
    this.callbacks = callbacks;
    registerHolder(ViewType.COMMON_VIEW_INDEX, new DetailsAdapter(this, this.items, showActions, title, showDetails, showComments,
        AppPrefs.getAppLanguage(callbacks.getSettings()), callbacks, width));
    registerHolder(ViewType.ADD_POST_VIEW_INDEX, new AddMediaAdapter(this, DetailsAdapter.asFragment(callbacks)));
  }

  /**
   * Staff picks go under photos and others under videos; for example, media id 42 on a staff pick
   * gives .../user_content/photos/42.
   */
  public static String getMediaUrl(Explorable explorable) {
    return ApiUrls.baseUriBuilder().appendPath("user_content").
            appendPath(explorable.isStaffPick() ? "photos" : "videos").
            appendPath(Long.toString(explorable.getMediaId())).
            toString();
  }

  // -1 marks custom image items, -2 marks the rating prompt
  public static boolean isCommonItem(Explorable explorable) {
    // An item is common only if neither its id nor its media id is -1 or -2; for example, id 7
    // with media id -1 is not common.
    return (explorable.getId() != -1 && explorable.getMediaId() != -1 &&
            explorable.getId() != -2 && explorable.getMediaId() != -2);
  }

  @Override
  public Enum getTypeForPosition(int viewType) {
    return ViewType.values()[viewType];
  }

  @Override
  public Enum getTypeForItem(int position) {
    // the first two rows are the header and the add-post row
    if (position < 2) {
      return (position == 1) ? ViewType.ADD_POST_VIEW_INDEX : ViewType.HEADER_VIEW_INDEX;
    } else if (position >= items.size() + 2) {
      return ViewType.FOOTER_VIEW_INDEX;
    } else {
      Explorable explorable = items.get(position - 2);
      // Both id and media id must be -2 for the rating row; a single -1 or -2 marks a custom
      // image.
      if (explorable.getId() == -2 && explorable.getMediaId() == -2) {
        return ViewType.RATING_VIEW_INDEX;
      }
      return isCommonItem(explorable) ? ViewType.COMMON_VIEW_INDEX :
          ViewType.CUSTOM_IMAGE_INDEX;
    }
  }

	public List<Explorable> getItems() {
		return items;
	}

	public void setItems(List<Explorable> items) {
    insertInternal(items, this.items);
	}

	public boolean isEmpty() {
		// Two rows are always present, so a count of exactly 2 means the item list is empty.
		return getItemCount() == 2;
	}

	/**
	 * Returns true when the album owner's id is absent from selectedIds; the owner must be
	 * non-null.
	 */
	public boolean isNotSelected(Explorable album) {
    for (long selectedId : selectedIds) {
      if (album.getOwner().id == selectedId) {
        return false;
      }
    }
    return true;
	}

	public void handleTouch(View userHeaderView, int width, MotionEvent event, int position) {
		View followedIcon = userHeaderView.findViewById(R.id.userHeaderFollowedIv);
		// Clicks the followed icon only when it is visible and the touch falls in the rightmost
		// quarter. For example, width 1080 gives a threshold of 810, so raw x 900 clicks the icon
		// and 500 clicks the header.
		if (followedIcon.getVisibility() == View.VISIBLE && (int) event.getRawX() > width - width / 4) {
			followedIcon.performClick();
		} else {
			userHeaderView.performClick();
		}
	}

	public void refresh() {
    clearInternal(items);
	}

  @Override
  public void updateItems(List<Explorable> items) {
    clearInternal(this.items);
    insertInternal(items, this.items);
  }

  @Override
	public void onItemToggled(long id) {
    for (Explorable explorable : items) {
      // Matches the toggled id against the media id, not the item id; only the first match is
      // toggled.
      if (id == explorable.getMediaId()) {
        if (selectedIds.contains(explorable.getOwner().id)) {
          // The id is boxed here so the list removes it by value.
          selectedIds.remove(Long.valueOf(explorable.getOwner().id));
        } else {
          selectedIds.add(explorable.getOwner().id);
        }
        break;
      }
    }
		// This runs even when no item matched, so every row is redrawn either way.
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View itemView = inflater.inflate(R.layout.user_info_header, parent, false);
		return new UserHeaderHolder(itemView);
  }

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // Rows 0 and 1 have no item; positions from 2 index items with a 2-row offset.
    if (position < 2) {
      return;
    }
    UserHeaderHolder userHeaderHolder = (UserHeaderHolder) holder;
    userHeaderHolder.itemView.setVisibility(View.VISIBLE);

    Explorable album = items.get(position - 2);
    // An item without an owner leaves the header visible but unbound.
    if (album.getOwner() == null) {
      return;
    }
    // Filling the header is delegated to DetailsAdapter's shared binder, with a profile click
    // listener built from the current showActions flag.
    DetailsAdapter.bindUserSection(
        null,
        userHeaderHolder,
        album,
        userHeaderHolder.profilePhoto,
        DetailsAdapter.createProfileClickListener(
            false,
            showActions,
            album,
            callbacks.getSettings(),
            DetailsAdapter.asFragment(callbacks)),
        callbacks, showDetails, showComments, false, this);
	}

	@Override
	public void onDataChanged() {
		notifyDataSetChanged();
	}

	@Override
  public int getItemCount() {
    // The count is the number of items plus the two fixed rows.
    return items.size() + 2;
  }

	@Override
  public int getAdapterItemCount() {
    return items.size() + 2;
  }

	@Override
  public RecyclerView.ViewHolder getViewHolder(View view) {
    return new BaseHolder<>(view);
  }

	@Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
    return null;
  }

	@Override
  public RecyclerView.ViewHolder newHeaderHolder(View view) {
    return new UserHeaderHolder(view);
  }

	@Override
  public long getItemId(int position) {
		// Like other lookups this indexes items with the 2-row offset.
		return position < 2 ? position : items.get(position - 2).getId();
	}

	@Override
  public long getHeaderId(int position) {
    // Row 0 gets -1 and row 1 gets -3; every other row takes its item's media id, so items that
    // share a media id share a header id.
    switch (position) {
      case 0:
        return -1;
      case 1:
        return -3;
      default:
        return items.get(position - 2).getMediaId();
    }
  }

}
