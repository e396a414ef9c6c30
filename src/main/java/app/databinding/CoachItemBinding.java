/*
 * Binds one coach list row to a CoachItemViewModel. The constructor maps the inflated views,
 * creates two click callbacks and schedules a full bind. executeBindings later copies the view
 * model's flags and strings into texts, visibilities and a top margin. A long bit mask is shared
 * between the setters and executeBindings under a lock: bit 0x1 marks a new view model, and bit
 * 0x2 marks a full invalidation. executeBindings snapshots and clears that mask before reading the
 * view model. Row and contact-button clicks come back through _internalCallbackOnClick, which
 * forwards them to the current view model.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.fragments.find.CoachItemViewModel;
import com.obretia.ride_allinone.presenter.response.Coach;
import com.obretia.ride_allinone.presenter.response.CoachItem;
import com.obretia.ride_allinone.presenter.response.UserCoach;
import app.databinding.font.ViewUtils;

public class CoachItemBinding extends FindRidersItemBindingBase implements BindingClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the R.id values of views that carry no binding expression to their slots in the
     * bindings array, so the container lands in slot 12 and the avatar in slot 13 of the 14 slots.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x2 before any
     * bind runs.
     */
    private long mDirtyFlags = -1L;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.coachItemContainer, 12);
        sViewsWithIds.put(R.id.coachAvatar, 13);
    }

    public CoachItemBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated tree into a 14-slot array; sIncludes is null, so no
        // included layouts are expected.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private CoachItemBinding(DataBindingComponent bindingComponent, View root,
                             Object[] bindings) {
        super(bindingComponent, root, 0,
                (ImageView) bindings[13]
                , (TextView) bindings[3]
                , (TextView) bindings[1]
                , (TextView) bindings[5]
                , (RelativeLayout) bindings[12]
                , (RelativeLayout) bindings[0]
                , (TextView) bindings[7]
                , (TextView) bindings[2]
                , (TextView) bindings[8]
                , (TextView) bindings[6]
                , (TextView) bindings[4]
                , (TextView) bindings[9]
                , (ImageView) bindings[11]
                , (TextView) bindings[10]
        );
        // Clears the tags mapBindings used to locate each bound view; setRootTag then ties this
        // binding to the root view.
        coachItemBadge.setTag(null);
        coachItemDiscipline.setTag(null);
        coachItemDistance.setTag(null);
        coachItemLayout.setTag(null);
        coachItemLocation.setTag(null);
        coachItemRating.setTag(null);
        coachItemOffer.setTag(null);
        coachItemContact.setTag(null);
        coachItemOfferLabel.setTag(null);
        coachItemPriceLabel.setTag(null);
        coachItemContactButton.setTag(null);
        coachItemPrice.setTag(null);
        setRootTag(root);
        // Source ids 1 and 2 are the values _internalCallbackOnClick branches on; the listeners
        // are attached to views only in the 0x2 block of executeBindings.
        mCallback1 = new BindingClickListener(this, 1);
        mCallback2 = new BindingClickListener(this, 2);
        // Schedules the first bind, which applies fonts and listeners as well as view-model
        // values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending 0x1 is dropped; nothing is lost, because
            // executeBindings refreshes view-model values whenever either low bit is set.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means executeBindings has not run since the last change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 3 is accepted; any other id is reported with false, and a value of the
        // wrong type fails the cast with ClassCastException.
        if (3 == variableId) {
            setCoachItemViewModel((CoachItemViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCoachItemViewModel(CoachItemViewModel viewModel) {
        this.mCoachItemViewModel = viewModel;
        synchronized (this) {
            // Only the view-model bit is raised, so the next bind refreshes texts and visibilities
            // without reapplying fonts or listeners. Example: with nothing pending the mask
            // becomes 0x1, and 0x1 & 0x2 is zero.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding observes no fields (the base gets a local field count of 0), so no change is
        // ever handled here.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and reset happen under the lock, so a setter running during this bind
            // raises bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 unless a view-model bit is set; in that case it is replaced by one of two
        // dimension resources.
        float disciplineMarginTop = 0.0F;
        CoachItemViewModel coachItemViewModel = mCoachItemViewModel;
        // Either a new view model (0x1) or a full invalidation (0x2) refreshes every value that
        // depends on the view model.
        long viewModelFlags = dirtyFlags & 0x3L;
        boolean hasEmail;
        String detail;
        String distance;
        String rating;
        String priceFull;
        String location;
        String offer;
        int isVisibleVisibility;
        int isCoachVisibility;

        if (viewModelFlags != 0) {
            boolean isCoach;
            CoachItem item;
            boolean isVisible;
            UserCoach user;
            // A null view model acts like one with all flags false and all strings null: every
            // conditional view becomes GONE and every text is cleared.
            if (coachItemViewModel != null) {
                isCoach = coachItemViewModel.isCoach;
                item = coachItemViewModel.item;
                isVisible = coachItemViewModel.isVisible;
                hasEmail = coachItemViewModel.hasEmail;
                detail = coachItemViewModel.detail;
                user = coachItemViewModel.user;
            } else {
                isCoach = false;
                item = null;
                isVisible = false;
                hasEmail = false;
                detail = null;
                user = null;
            }

            // These branch bits only mark which way each condition went, in the local copy; bit
            // 0x200 (email present) is the one that later decides whether hasPhone is fetched.
            if (viewModelFlags != 0) {
                if (isCoach) {
                    dirtyFlags = dirtyFlags | 0x8L | 0x20L;
                } else {
                    dirtyFlags = dirtyFlags | 0x4L | 0x10L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (isVisible) {
                    dirtyFlags = dirtyFlags | 0x800L;
                } else {
                    dirtyFlags = dirtyFlags | 0x400L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (hasEmail) {
                    dirtyFlags = dirtyFlags | 0x200L;
                } else {
                    dirtyFlags = dirtyFlags | 0x100L;
                }
            }

            // One flag drives five views: badge, offer, offer label, price label and price are
            // VISIBLE for a coach and GONE otherwise.
            isCoachVisibility = isCoach ? View.VISIBLE : View.GONE;
            // getDimension returns pixels as a float; a coach gets
            // coachItemDisciplineMarginTopEmpty and anyone else gets coachItemDisciplineMarginTop,
            // which MarginAdapter applies as the discipline view's top margin.
            disciplineMarginTop = isCoach
                    ? this.coachItemDiscipline.getResources().getDimension(R.dimen.coachItemDisciplineMarginTopEmpty)
                    : this.coachItemDiscipline.getResources().getDimension(R.dimen.coachItemDisciplineMarginTop);
            // isVisible controls only the contact button; GONE removes the button from layout
            // rather than leaving a gap.
            isVisibleVisibility = isVisible ? View.VISIBLE : View.GONE;

            Coach coach;
            // A missing item leaves distance, location and coach null, and a null coach clears
            // offer and price below.
            if (item != null) {
                distance = item.getDistance();
                coach = item.getCoach();
                location = item.getLocation();
            } else {
                distance = null;
                location = null;
                coach = null;
            }

            // The rating text view shows the user's getName() value, or nothing when user is null.
            rating = user != null ? user.getName() : null;

            if (coach != null) {
                offer = coach.getOffer();
                priceFull = coach.getPriceFull();
            } else {
                offer = null;
                priceFull = null;
            }
        } else {
            // These defaults never reach the views, because the block that writes to them checks
            // the same 0x3 mask.
            isCoachVisibility = 0;
            distance = null;
            offer = null;
            location = null;
            hasEmail = false;
            detail = null;
            rating = null;
            isVisibleVisibility = 0;
            priceFull = null;
        }

        // the phone flag is only read when an e-mail is present
        boolean hasPhone;
        if ((dirtyFlags & 0x200L) != 0 && coachItemViewModel != null) {
            hasPhone = coachItemViewModel.hasPhone;
        } else {
            hasPhone = false;
        }

        // The contact text shows only when both hasEmail and hasPhone are true. Example: hasEmail
        // and hasPhone both true give bit 0x200, hasPhone is read, and the view is VISIBLE. With
        // hasEmail false and hasPhone true, bit 0x100 is set, hasPhone stays false, and the view
        // is GONE.
        long contactFlags = dirtyFlags & 0x3L;
        int contactVisibility;
        if (contactFlags != 0) {
            if (!hasEmail) {
                hasPhone = false;
            }
            if (contactFlags != 0) {
                if (hasPhone) {
                    dirtyFlags = dirtyFlags | 0x80L;
                } else {
                    dirtyFlags = dirtyFlags | 0x40L;
                }
            }
            contactVisibility = hasPhone ? View.VISIBLE : View.GONE;
        } else {
            contactVisibility = 0;
        }

        // Runs on a new view model or a full invalidation; texts, the discipline margin and all
        // visibilities are rewritten together from the values computed above.
        if ((0x3L & dirtyFlags) != 0) {
            this.coachItemBadge.setVisibility(isCoachVisibility);
            MarginAdapter.setTopMargin(this.coachItemDiscipline, disciplineMarginTop);
            TextViewBindingAdapter.setText(this.coachItemDiscipline, detail);
            TextViewBindingAdapter.setText(this.coachItemDistance, distance);
            TextViewBindingAdapter.setText(this.coachItemLocation, location);
            TextViewBindingAdapter.setText(this.coachItemRating, rating);
            TextViewBindingAdapter.setText(this.coachItemOffer, offer);
            this.coachItemOffer.setVisibility(isCoachVisibility);
            this.coachItemContact.setVisibility(contactVisibility);
            this.coachItemOfferLabel.setVisibility(isCoachVisibility);
            this.coachItemPriceLabel.setVisibility(isCoachVisibility);
            this.coachItemContactButton.setVisibility(isVisibleVisibility);
            TextViewBindingAdapter.setText(this.coachItemPrice, priceFull);
            this.coachItemPrice.setVisibility(isCoachVisibility);
        }
        // Fonts and the two click listeners depend on no variable, so they are applied only after
        // invalidateAll (bit 0x2), not on every view-model change.
        if ((dirtyFlags & 0x2L) != 0) {
            ViewUtils.setFontWeight(this.coachItemBadge, "regular");
            ViewUtils.setFontWeight(this.coachItemDiscipline, "semibold");
            ViewUtils.setFontWeight(this.coachItemDistance, "regular");
            this.coachItemLayout.setOnClickListener(this.mCallback1);
            ViewUtils.setFontWeight(this.coachItemLocation, "regular");
            ViewUtils.setFontWeight(this.coachItemRating, "bold");
            ViewUtils.setFontWeight(this.coachItemOffer, "light");
            ViewUtils.setFontWeight(this.coachItemContact, "regular");
            ViewUtils.setFontWeight(this.coachItemOfferLabel, "regular");
            ViewUtils.setFontWeight(this.coachItemPriceLabel, "regular");
            this.coachItemContactButton.setOnClickListener(this.mCallback2);
            ViewUtils.setFontWeight(this.coachItemPrice, "regular");
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Source 1 is the row layout, which calls onTap. Source 2 is the contact button, which
        // opens the contact chooser. Each click is ignored while no view model is set.
        if (sourceId != 1) {
            if (sourceId == 2) {
                // Reading the field into a local makes the null check and the call use the same
                // reference even if the view model is replaced in between.
                CoachItemViewModel coachItemViewModel = mCoachItemViewModel;
                if (coachItemViewModel != null) {
                    coachItemViewModel.showContactChooser();
                }
            }
        } else {
            CoachItemViewModel coachItemViewModel = mCoachItemViewModel;
            if (coachItemViewModel != null) {
                coachItemViewModel.onTap();
            }
        }
    }
}
