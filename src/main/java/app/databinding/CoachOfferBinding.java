/*
 * Binds an offer card to a CoachOfferViewModel. The constructor maps sixteen view slots, keeps the
 * root and one status text view privately, creates two click callbacks and schedules a full bind.
 * executeBindings takes and clears the shared dirty mask under a lock, then reads the view model's
 * date, status, price, title, item and isHidden() once. From these it derives the visibility of
 * the badge, delimiter, date and subtitle. The two low mask bits mean the same as in the row
 * binding: 0x1 after setCoachOfferViewModel and 0x2 after invalidateAll. Clicks on the container
 * and subtitle come back through _internalCallbackOnClick and go to the view model.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.presenter.response.Coach;
import com.obretia.ride_allinone.presenter.response.CoachItem;
import com.obretia.ride_allinone.presenter.response.UserCoach;
import app.databinding.font.ViewUtils;
import com.obretia.ride_allinone.controller.fragments.find.CoachOfferViewModel;

public class CoachOfferBinding extends CoachOfferBindingBase implements BindingClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slots 11 to 15 hold views reached by R.id instead of by a binding tag.
     */
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    /**
     * The root and the slot-10 text view have no field in the base class, so this class keeps
     * them; mboundView10 shows the status string.
     */
    private final RelativeLayout mboundView0;
    private final TextView mboundView10;
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback7;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.coachOfferBadge, 11);
        sViewsWithIds.put(R.id.coachOfferScrollView, 12);
        sViewsWithIds.put(R.id.coachOfferAvatar, 13);
        sViewsWithIds.put(R.id.coachOfferDelimiter2, 14);
        sViewsWithIds.put(R.id.coachOfferDelimiterBottom, 15);
    }

    public CoachOfferBinding(DataBindingComponent bindingComponent, View root) {
        // Sixteen slots: 0 to 10 are found by binding tags and 11 to 15 by the ids registered
        // above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private CoachOfferBinding(DataBindingComponent bindingComponent, View root,
                              Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[5]
                , (android.widget.ImageView) bindings[13]
                , (android.view.View) bindings[11]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.TextView) bindings[9]
                , (android.view.View) bindings[4]
                , (android.view.View) bindings[14]
                , (android.view.View) bindings[15]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[8]
                , (android.widget.ScrollView) bindings[12]
                , (android.widget.TextView) bindings[7]
        );
        coachOfferBadge.setTag(null);
        coachOfferDate.setTag(null);
        coachOfferContainer.setTag(null);
        coachOfferSubtitle.setTag(null);
        coachOfferDelimiter.setTag(null);
        coachOfferDescription.setTag(null);
        coachOfferPrice.setTag(null);
        coachOfferRating.setTag(null);
        coachOfferTitle.setTag(null);
        // The root layout sits in slot 0 and is also the view that setRootTag marks below.
        mboundView0 = (RelativeLayout) bindings[0];
        mboundView0.setTag(null);
        mboundView10 = (TextView) bindings[10];
        mboundView10.setTag(null);
        setRootTag(root);
        // Id 1 is attached to the container and id 2 to the subtitle during executeBindings.
        mCallback6 = new BindingClickListener(this, 1);
        mCallback7 = new BindingClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x2 outright; a pending 0x1 is still covered, because the bind reacts to
            // either low bit.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 2 is accepted; other ids return false and leave the view model
        // unchanged.
        if (2 == variableId) {
            setCoachOfferViewModel((CoachOfferViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCoachOfferViewModel(CoachOfferViewModel viewModel) {
        this.mCoachOfferViewModel = viewModel;
        synchronized (this) {
            // Raising only 0x1 refreshes texts and visibilities on the next bind, while fonts and
            // listeners stay as they were set.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so every call reports no change.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Clearing while holding the lock lets a concurrent setter's bit survive for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CoachOfferViewModel coachOfferViewModel = mCoachOfferViewModel;
        long viewModelFlags = dirtyFlags & 0x3L;
        String coachOfferViewModelDate;
        String coachOfferViewModelStatus;
        String coachOfferViewModelPrice;
        int isHiddenVisibility;
        String coachOfferViewModelItemCoachUserRating;
        String coachOfferViewModelTitle;
        int dateVisibility;
        int delimiterVisibility;
        int badgeVisibility;

        // Each view-model value is read once; with a null view model all strings are null and
        // isHidden counts as false.
        if (viewModelFlags != 0) {
            CoachItem coachOfferViewModelItem;
            boolean coachOfferViewModelIsHidden;
            if (coachOfferViewModel != null) {
                coachOfferViewModelDate = coachOfferViewModel.date;
                coachOfferViewModelStatus = coachOfferViewModel.status;
                coachOfferViewModelPrice = coachOfferViewModel.price;
                coachOfferViewModelTitle = coachOfferViewModel.title;
                coachOfferViewModelItem = coachOfferViewModel.item;
                coachOfferViewModelIsHidden = coachOfferViewModel.isHidden();
            } else {
                coachOfferViewModelIsHidden = false;
                coachOfferViewModelDate = null;
                coachOfferViewModelStatus = null;
                coachOfferViewModelPrice = null;
                coachOfferViewModelTitle = null;
                coachOfferViewModelItem = null;
            }

            // The bits ORed in here and below mark which branch each condition took; they live
            // only in the local copy, since mDirtyFlags was already cleared.
            if (viewModelFlags != 0) {
                if (coachOfferViewModelIsHidden) {
                    dirtyFlags = dirtyFlags | 0x20L;
                } else {
                    dirtyFlags = dirtyFlags | 0x10L;
                }
            }

            boolean titleIsNullForBadge;
            boolean titleIsNullForDelimiter;
            boolean titleIsNullForDate;
            // The title is compared with the R.string.nullString resource once for each view whose
            // visibility depends on it; a null title counts as no match.
            if (coachOfferViewModelTitle != null) {
                titleIsNullForBadge = coachOfferViewModelTitle.equals(
                        this.coachOfferBadge.getResources().getString(R.string.nullString));
                titleIsNullForDelimiter = coachOfferViewModelTitle.equals(
                        this.coachOfferDelimiter.getResources().getString(R.string.nullString));
                titleIsNullForDate = coachOfferViewModelTitle.equals(
                        this.coachOfferDate.getResources().getString(R.string.nullString));
            } else {
                titleIsNullForDate = false;
                titleIsNullForDelimiter = false;
                titleIsNullForBadge = false;
            }

            if ((dirtyFlags & 0x3L) != 0) {
                if (titleIsNullForBadge) {
                    dirtyFlags = dirtyFlags | 0x80L;
                } else {
                    dirtyFlags = dirtyFlags | 0x40L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (titleIsNullForDelimiter) {
                    dirtyFlags = dirtyFlags | 0x200L;
                } else {
                    dirtyFlags = dirtyFlags | 0x100L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (titleIsNullForDate) {
                    dirtyFlags = dirtyFlags | 0x8L;
                } else {
                    dirtyFlags = dirtyFlags | 0x4L;
                }
            }

            Coach coachOfferViewModelItemCoach;
            if (coachOfferViewModelItem != null) {
                coachOfferViewModelItemCoach = coachOfferViewModelItem.getCoach();
            } else {
                coachOfferViewModelItemCoach = null;
            }

            // A hidden view model makes the subtitle INVISIBLE, which keeps its space in the
            // layout, while a title match makes the badge, delimiter and date GONE, which removes
            // them. Example: a title equal to nullString with isHidden false gives GONE for badge,
            // delimiter and date and VISIBLE for the subtitle.
            isHiddenVisibility = coachOfferViewModelIsHidden ? View.INVISIBLE : View.VISIBLE;
            badgeVisibility = titleIsNullForBadge ? View.GONE : View.VISIBLE;
            delimiterVisibility = titleIsNullForDelimiter ? View.GONE : View.VISIBLE;
            dateVisibility = titleIsNullForDate ? View.GONE : View.VISIBLE;

            UserCoach coachOfferViewModelItemCoachUser;
            // The name is reached through item, coach and user; a null at any step leaves it null.
            if (coachOfferViewModelItemCoach != null) {
                coachOfferViewModelItemCoachUser = coachOfferViewModelItemCoach.getUser();
            } else {
                coachOfferViewModelItemCoachUser = null;
            }
            if (coachOfferViewModelItemCoachUser != null) {
                coachOfferViewModelItemCoachUserRating = coachOfferViewModelItemCoachUser.getName();
            } else {
                coachOfferViewModelItemCoachUserRating = null;
            }
        } else {
            // These defaults never reach the views, because the apply block checks the same 0x3
            // mask as the branch above.
            coachOfferViewModelItemCoachUserRating = null;
            dateVisibility = 0;
            isHiddenVisibility = 0;
            coachOfferViewModelDate = null;
            coachOfferViewModelStatus = null;
            coachOfferViewModelTitle = null;
            badgeVisibility = 0;
            delimiterVisibility = 0;
            coachOfferViewModelPrice = null;
        }

        // Applies the derived texts and visibilities on a new view model or a full invalidation.
        if ((0x3L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.coachOfferBadge, coachOfferViewModelTitle);
            this.coachOfferBadge.setVisibility(badgeVisibility);
            this.coachOfferDate.setVisibility(dateVisibility);
            this.coachOfferSubtitle.setVisibility(isHiddenVisibility);
            this.coachOfferDelimiter.setVisibility(delimiterVisibility);
            TextViewBindingAdapter.setText(this.coachOfferDescription, coachOfferViewModelPrice);
            TextViewBindingAdapter.setText(this.coachOfferPrice, coachOfferViewModelItemCoachUserRating);
            TextViewBindingAdapter.setText(this.coachOfferRating, coachOfferViewModelDate);
            TextViewBindingAdapter.setText(this.mboundView10, coachOfferViewModelStatus);
        }
        // Fonts and both click listeners are independent of the view model, so they are set only
        // when invalidateAll has raised 0x2.
        if ((dirtyFlags & 0x2L) != 0) {
            ViewUtils.setFontWeight(this.coachOfferBadge, "light");
            ViewUtils.setFontWeight(this.coachOfferDate, "regular");
            this.coachOfferContainer.setOnClickListener(this.mCallback6);
            this.coachOfferSubtitle.setOnClickListener(this.mCallback7);
            ViewUtils.setFontWeight(this.coachOfferSubtitle, "regular");
            ViewUtils.setFontWeight(this.coachOfferDescription, "regular");
            ViewUtils.setFontWeight(this.coachOfferPrice, "bold");
            ViewUtils.setFontWeight(this.coachOfferRating, "light");
            ViewUtils.setFontWeight(this.coachOfferTitle, "regular");
            ViewUtils.setFontWeight(this.mboundView10, "bold");
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Source 1 (the container) calls onOfferClick and source 2 (the subtitle) calls
        // onStatusClick. Other ids are ignored, and so is every click while no view model is set.
        if (sourceId != 1) {
            if (sourceId == 2) {
                CoachOfferViewModel coachOfferViewModel = mCoachOfferViewModel;
                if (coachOfferViewModel != null) {
                    coachOfferViewModel.onStatusClick();
                }
            }
        } else {
            CoachOfferViewModel coachOfferViewModel = mCoachOfferViewModel;
            if (coachOfferViewModel != null) {
                coachOfferViewModel.onOfferClick();
            }
        }
    }
}
