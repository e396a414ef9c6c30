/*
 * Binds a SportItemModel to a row with two name views and an icon. The same sport name goes to
 * both name views, and isSelected chooses which one shows and whether the icon appears.
 * setSportItem sets dirty bit 0x1 and invalidateAll sets 0x2. executeBindings applies the
 * item-dependent parts on either bit and the root click listener only on 0x2. A row click calls
 * selectSport on the item's sport with the item's id and name.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;


public class SportItemBindingImpl extends SportItemBinding implements BindingClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    static {
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout itemRoot;
    @NonNull
    private final com.obretia.ride_allinone.view.ProximaNovaTextViewBold boldNameView;
    @NonNull
    private final android.widget.ImageView iconView;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    private long mDirtyFlags = -1;

    public SportItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Four mapped views: 0 is the root, 1 the name view given to the base class, 2 the bold
        // name view and 3 the icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private SportItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
, (com.obretia.ride_allinone.view.ProximaNovaTextViewMedium) bindings[1]
            );
        this.nameView.setTag(null);
        this.itemRoot = (android.widget.RelativeLayout) bindings[0];
        this.itemRoot.setTag(null);
        this.boldNameView = (com.obretia.ride_allinone.view.ProximaNovaTextViewBold) bindings[2];
        this.boldNameView.setTag(null);
        this.iconView = (android.widget.ImageView) bindings[3];
        this.iconView.setTag(null);
        setRootTag(root);
        // listeners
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
                // Replaces any pending bits; since 0x2 falls inside the 0x3 mask, the item values
                // are reapplied too.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only id 18 is accepted; any other id returns false.
            if (18 == variableId) {
                setSportItem((com.obretia.ride_allinone.controller.fragments.find.SportItemModel) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setSportItem(@Nullable com.obretia.ride_allinone.controller.fragments.find.SportItemModel SportItem) {
        this.mSportItem = SportItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding about property 18, then schedules the rebind.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Selection changes inside the item are not observed, so the row updates only after
        // setSportItem or invalidateAll.
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // sportItem != null


        boolean sportItemJavaLangObjectNull = false;
        // sportItem.sport
        com.obretia.ride_allinone.controller.fragments.find.FindSportFragment sportItemSport = null;
        // sportItem.sport != null
        boolean sportItemSportJavaLangObjectNull = false;
        // sportItem
        com.obretia.ride_allinone.controller.fragments.find.SportItemModel sportItem = mSportItem;



        // Both the item and its sport must be non-null; otherwise the click does nothing.
        sportItemJavaLangObjectNull = (sportItem) != (null);
        if (sportItemJavaLangObjectNull) {





            sportItemSport = sportItem.getSport();

            sportItemSportJavaLangObjectNull = (sportItemSport) != (null);
            if (sportItemSportJavaLangObjectNull) {







                // The id and name are read at click time from the local copy of the item that was
                // bound when the click happened.
                sportItemSport.selectSport(sportItem.sportId, sportItem.sportName);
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
            // visibility of boldNameView and iconView
            int boldNameViewAndroidVisibility = 0;
            // sportItem.sportName
            java.lang.String sportItemSportName1 = null;
            // visibility of nameView
            int nameViewAndroidVisibility = 0;
            // sportItem
            com.obretia.ride_allinone.controller.fragments.find.SportItemModel sportItem = mSportItem;
            // sportItem.isSelected()
            boolean sportItemSelectedIsSelected = false;


            // Mask 0x3 means a new item or a full rebind. A null item leaves the name null and
            // isSelected false, so the row draws as unselected.
            if ((dirtyFlags & 0x3L) != 0) {


                if (sportItem != null) {
                    // read SportItem.isSelected()
                    sportItemSelectedIsSelected = sportItem.isSelected();
                    // read SportItem.sportName
                    sportItemSportName1 = sportItem.sportName;
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(sportItemSelectedIsSelected) {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x10L;
                    }
                }

                    // Selected gives the bold name and the icon VISIBLE and the other name
                    // INVISIBLE, so that name still takes its space. Unselected gives the bold
                    // name and the icon GONE and the other name VISIBLE.
                    boldNameViewAndroidVisibility = ((sportItemSelectedIsSelected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    nameViewAndroidVisibility = ((sportItemSelectedIsSelected) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
            }
        if ((dirtyFlags & 0x3L) != 0) {

            // Both name views always get the same text; only their visibility differs.
            TextViewBindingAdapter.setText(this.nameView, sportItemSportName1);
            this.nameView.setVisibility(nameViewAndroidVisibility);
            TextViewBindingAdapter.setText(this.boldNameView, sportItemSportName1);
            this.boldNameView.setVisibility(boldNameViewAndroidVisibility);
            this.iconView.setVisibility(boldNameViewAndroidVisibility);
        }
        // Bit 0x2 alone re-attaches the click listener; a new item does not.
        if ((dirtyFlags & 0x2L) != 0) {

            this.itemRoot.setOnClickListener(mCallback1);
        }
    }
}
