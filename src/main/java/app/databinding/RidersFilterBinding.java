/*
 * Binds a FindRiderViewModel to a filter panel. It shows the place and sport names, shows a reset
 * control only while a place filter is active, and routes four clicks to the view model.
 * setFindRiderViewModel sets dirty bit 0x2 and invalidateAll sets 0x4. executeBindings applies the
 * view-model values when either bit is set, but applies the listeners and fixed font weights only
 * on 0x4. Each click arrives through a BindingClickListener whose source id picks the view-model
 * method in _internalCallbackOnClick.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.font.ViewUtils;

import com.obretia.ride_allinone.R;

import androidx.databinding.adapters.TextViewBindingAdapter;


public class RidersFilterBinding extends FindRiderBindingBase implements BindingClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that carry an id but no binding expression are listed here so mapBindings can place
     * them; the sport arrow lands at index 7.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ridersFilterSportArrow, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.RelativeLayout filterHeader;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    /**
     * Dirty bits: 0x2 for a new view model and 0x4 for a full rebind. The initial -1 is replaced
     * by 0x4 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1;

    public RidersFilterBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: indexes 0 to 6 come from the layout's bound views, and index 7 comes from
        // the id table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private RidersFilterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The six views handed to the base class are cast by position from the mapped array, so
        // their order here must match the base constructor's parameters.
        super(bindingComponent, root, 0
, (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[6]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Only views located through binding tags have their tags cleared; the arrow at index 7,
        // found by id, is left as it is.
        this.rootLayout.setTag(null);
        this.filterHeader = (android.widget.RelativeLayout) bindings[4];
        this.filterHeader.setTag(null);
        this.riderName.setTag(null);
        this.riderAvatar.setTag(null);
        this.riderLocation.setTag(null);
        this.riderRating.setTag(null);
        this.riderStatus.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new BindingClickListener(this, 4);
        mCallback2 = new BindingClickListener(this, 2);
        mCallback3 = new BindingClickListener(this, 3);
        mCallback1 = new BindingClickListener(this, 1);
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
                // Assignment drops any pending 0x2 bit. This loses nothing, because 0x4 is also in
                // the 0x6 mask that rebinds the view-model values.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Accepts ids 2 and 6; any other id returns false without touching the binding.
            if (2 == variableId) {
                setCoach((com.obretia.ride_allinone.presenter.response.Coach) variable);
            }
            else if (6 == variableId) {
                setFindRiderViewModel((com.obretia.ride_allinone.controller.fragments.find.FindRiderViewModel) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    // the coach variable is not used by this layout
    public void setCoach(@Nullable com.obretia.ride_allinone.presenter.response.Coach Coach) {
    }

    @Override
    public void setFindRiderViewModel(@Nullable com.obretia.ride_allinone.controller.fragments.find.FindRiderViewModel FindRiderViewModel) {
        // The field is inherited; executeBindings and every click case read it.
        this.mFindRiderViewModel = FindRiderViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers of this binding about property 6 before scheduling the rebind.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so changes inside the view model only appear after
        // setFindRiderViewModel or invalidateAll.
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source ids map to actions: 1 and 2 both call onLocationTapped, 3 calls resetLocation and
        // 4 calls onSportTapped. Each case reads the view model once into a local and does nothing
        // when it is null.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // findRiderViewModel
                com.obretia.ride_allinone.controller.fragments.find.FindRiderViewModel findRiderViewModel = mFindRiderViewModel;
                // findRiderViewModel != null
                boolean findRiderViewModelJavaLangObjectNull = false;

                findRiderViewModelJavaLangObjectNull = (findRiderViewModel) != (null);
                if (findRiderViewModelJavaLangObjectNull) {
                    findRiderViewModel.onLocationTapped();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // findRiderViewModel
                com.obretia.ride_allinone.controller.fragments.find.FindRiderViewModel findRiderViewModel1 = mFindRiderViewModel;
                // findRiderViewModel != null
                boolean findRiderViewModelJavaLangObjectNull1 = false;

                findRiderViewModelJavaLangObjectNull1 = (findRiderViewModel1) != (null);
                if (findRiderViewModelJavaLangObjectNull1) {
                    findRiderViewModel1.onLocationTapped();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // findRiderViewModel
                com.obretia.ride_allinone.controller.fragments.find.FindRiderViewModel findRiderViewModel2 = mFindRiderViewModel;
                // findRiderViewModel != null
                boolean findRiderViewModelJavaLangObjectNull2 = false;

                findRiderViewModelJavaLangObjectNull2 = (findRiderViewModel2) != (null);
                if (findRiderViewModelJavaLangObjectNull2) {
                    findRiderViewModel2.resetLocation();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // findRiderViewModel
                com.obretia.ride_allinone.controller.fragments.find.FindRiderViewModel findRiderViewModel3 = mFindRiderViewModel;
                // findRiderViewModel != null
                boolean findRiderViewModelJavaLangObjectNull3 = false;

                findRiderViewModelJavaLangObjectNull3 = (findRiderViewModel3) != (null);
                if (findRiderViewModelJavaLangObjectNull3) {
                    findRiderViewModel3.onSportTapped();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            // findRiderViewModel.placeName
            java.lang.String findRiderViewModelPlaceName = null;
            // findRiderViewModel.hasPlaceFilter()
            boolean findRiderViewModelHasPlaceFilter = false;
            // visibility of riderAvatar
            int riderAvatarAndroidVisibility = 0;
            // findRiderViewModel
            com.obretia.ride_allinone.controller.fragments.find.FindRiderViewModel findRiderViewModel = mFindRiderViewModel;
            // findRiderViewModel.sportName
            java.lang.String findRiderViewModelSportName = null;


            // Mask 0x6 covers a new view model or a full rebind. A null view model leaves both
            // names null and hasPlaceFilter false, so the avatar is GONE.
            if ((dirtyFlags & 0x6L) != 0) {


                    if (findRiderViewModel != null) {
                        // read FindRiderViewModel.hasPlaceFilter()
                        findRiderViewModelHasPlaceFilter = findRiderViewModel.hasPlaceFilter();
                        // read FindRiderViewModel.placeName
                        findRiderViewModelPlaceName = findRiderViewModel.getPlaceName();
                        // read FindRiderViewModel.sportName
                        findRiderViewModelSportName = findRiderViewModel.getSportName();
                    }
                if((dirtyFlags & 0x6L) != 0) {
                    if(findRiderViewModelHasPlaceFilter) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }

                    // For example, hasPlaceFilter true gives VISIBLE, so the avatar, which is
                    // wired to resetLocation, appears only while a place filter is set.
                    riderAvatarAndroidVisibility = ((findRiderViewModelHasPlaceFilter) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        // This setup runs only on a full rebind, because the click listeners and fixed font
        // weights do not depend on the view model.
        if ((dirtyFlags & 0x4L) != 0) {

            this.filterHeader.setOnClickListener(mCallback4);
            this.riderName.setOnClickListener(mCallback1);
            this.riderAvatar.setOnClickListener(mCallback3);
            this.riderLocation.setOnClickListener(mCallback2);
            ViewUtils.setFontWeight(this.riderName, "bold");
            ViewUtils.setFontWeight(this.riderLocation, "regular");
            ViewUtils.setFontWeight(this.riderRating, "bold");
            ViewUtils.setFontWeight(this.riderStatus, "regular");
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The place name goes to the location text and the sport name goes to the status text.
            this.riderAvatar.setVisibility(riderAvatarAndroidVisibility);
                TextViewBindingAdapter.setText(this.riderLocation, findRiderViewModelPlaceName);
                TextViewBindingAdapter.setText(this.riderStatus, findRiderViewModelSportName);
        }
    }
}
