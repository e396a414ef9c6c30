/*
 * Binds a location item model to its row: the icon, the title text and colour, and the visibility
 * of icon, check mark and divider. It also wires a row click that calls select on the item.
 * setItem stores the model, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets bit
 * 0x2. executeBindings later takes and clears those bits under the object lock and applies only
 * the parts they cover. The row click goes through BindingClickListener with source id 1 and comes
 * back into _internalCallbackOnClick.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.font.ViewUtils;

import androidx.databinding.adapters.TextViewBindingAdapter;


public class LocationItemBindingImpl extends LocationItemBinding implements BindingClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    static {
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout itemRoot;
    @NonNull
    private final android.view.View divider;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    /**
     * Dirty bits: 0x1 means the item changed and 0x2 means a full rebind. The starting value of -1
     * marks everything pending until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1;

    public LocationItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers the five views of the layout into an array indexed 0 root, 1 icon, 2
        // title, 3 divider and 4 check. The private constructor then casts them by position.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private LocationItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
, (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            );
        // Each mapped view has its tag cleared once mapBindings has located it.
        this.iconView.setTag(null);
        this.titleView.setTag(null);
        this.checkView.setTag(null);
        this.itemRoot = (android.widget.RelativeLayout) bindings[0];
        this.itemRoot.setTag(null);
        this.divider = (android.view.View) bindings[3];
        this.divider.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new BindingClickListener(this, 1);
        // Schedules the first executeBindings, so the fixed font and the click listener get
        // applied.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including an item change that has not been bound yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR: a full rebind replaces whatever bits were
                // pending. Nothing is lost, because 0x2 lies inside every mask that
                // executeBindings tests.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only variable id 8 is accepted; any other id leaves the binding unchanged and
            // returns false.
            if (8 == variableId) {
                setItem((com.obretia.ride_allinone.controller.fragments.find.LocationItemModel) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setItem(@Nullable com.obretia.ride_allinone.controller.fragments.find.LocationItemModel LocationItem) {
        this.mLocationItem = LocationItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding about property 8 before scheduling the rebind that
        // will read the new item.
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so changes inside the item do not trigger a rebind;
        // only setItem or invalidateAll do.
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // locationItem
        com.obretia.ride_allinone.controller.fragments.find.LocationItemModel locationItem = mLocationItem;
        // locationItem != null
        boolean locationItemJavaLangObjectNull = false;



        // A null item makes the click do nothing.
        locationItemJavaLangObjectNull = (locationItem) != (null);
        if (locationItemJavaLangObjectNull) {




            locationItem.select();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and then cleared under the lock. A setItem arriving during this
            // pass therefore sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            // locationItem.city.name
            java.lang.String locationItemCityName = null;
            // locationItem.sortOrder, used as the title text color
            int locationItemSortOrder = 0;
            // visibility of checkView
            int checkViewAndroidVisibility = 0;
            // locationItem.city
            com.obretia.ride_allinone.presenter.response.PopularCity locationItemCity = null;
            // locationItem.isBlank()
            boolean locationItemBlank = false;
            // visibility of divider
            int dividerAndroidVisibility = 0;
            // locationItem.cityId, used as the icon
            int locationItemCityId = 0;
            // visibility of iconView
            int iconViewAndroidVisibility = 0;
            // locationItem
            com.obretia.ride_allinone.controller.fragments.find.LocationItemModel locationItem = mLocationItem;


            // Mask 0x3 covers both an item change and a full rebind. With a null item the locals
            // stay at null, 0 and false, so the row shows the non-blank layout with a null title.
            if ((dirtyFlags & 0x3L) != 0) {


                    if (locationItem != null) {
                        // read LocationItem.city
                        locationItemCity = locationItem.city;
                        // read LocationItem.sortOrder
                        locationItemSortOrder = locationItem.sortOrder;
                        // read LocationItem.cityId
                        locationItemCityId = locationItem.cityId;
                        // read LocationItem.isBlank()
                        locationItemBlank = locationItem.isBlank();
                    }
                if((dirtyFlags & 0x3L) != 0) {
                    if(locationItemBlank) {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x40L;
                    }
                }

                    if (locationItemCity != null) {
                        // read LocationItem.city.name
                        locationItemCityName = locationItemCity.getName();
                    }

                    // Blank items hide the divider, keep the icon's space with INVISIBLE and show
                    // the check mark. Other items show the divider and icon and remove the check
                    // mark. For example, isBlank true gives icon INVISIBLE, check VISIBLE and
                    // divider GONE.
                    dividerAndroidVisibility = ((locationItemBlank) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    iconViewAndroidVisibility = ((locationItemBlank) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
                    checkViewAndroidVisibility = ((locationItemBlank) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        if ((dirtyFlags & 0x3L) != 0) {

            // The icon and the title colour receive the raw cityId and sortOrder; with a null item
            // both are 0.
            ViewUtils.setImage(this.iconView, locationItemCityId);
            this.iconView.setVisibility(iconViewAndroidVisibility);
                TextViewBindingAdapter.setText(this.titleView, locationItemCityName);
                ViewUtils.setTextColorRes(this.titleView, locationItemSortOrder);
            this.checkView.setVisibility(checkViewAndroidVisibility);
            this.divider.setVisibility(dividerAndroidVisibility);
        }
        // Bit 0x2 alone, set only by invalidateAll, re-applies the fixed font weight and the root
        // click listener. An item change does not repeat them.
        if ((dirtyFlags & 0x2L) != 0) {

            ViewUtils.setFontWeight(this.titleView, "regular");
            this.itemRoot.setOnClickListener(mCallback1);
        }
    }
}
