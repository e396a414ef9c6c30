/*
 * Binds a FilterBinder to a list screen that has a filter summary bar, a swipe-to-refresh
 * container and a list view. setListener stores the binder and schedules a rebind. executeBindings
 * then reads the binder's place name, sport name, hasPlace and hasAnyFilter, and turns them into
 * text and into VISIBLE or GONE on the summary views. A tap on the container comes back into this
 * class through BindingClickListener and is forwarded to the current binder's onFilterTapped. No
 * observable fields are watched, so the binder's getters are read again only when setListener or
 * invalidateAll marks the binding dirty.
 */
package app.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.fragments.find.FilterBinder;

import androidx.databinding.adapters.TextViewBindingAdapter;


public class CoachListBinding extends FindRidersBindingBase implements BindingClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views without a binding expression are found by id and placed at array slots 7, 8 and 9.
        // Slots 0 to 6 are found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.coachListView, 7);
        sViewsWithIds.put(R.id.findRidersSearchNoResultsContainer, 8);
        sViewsWithIds.put(R.id.findRidersCoachAvatar, 9);
    }
    // views
    @NonNull
    private final android.view.View coachAvatarDivider;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    /**
     * All bits are set until the constructor's call to invalidateAll narrows the value to 0x2, the
     * full-refresh bit.
     */
    private long mDirtyFlags = -1L;

    @SuppressLint("RestrictedApi")
    public CoachListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots, one for each tagged or id-mapped view in the layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private CoachListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, because nothing in this layout is observed for changes.
        super(bindingComponent, root, 0
            , (com.obretia.ride_allinone.view.ProximaNovaTextViewMedium) bindings[4]
            , (com.obretia.ride_allinone.view.ProximaNovaTextViewMedium) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.obretia.ride_allinone.view.ProximaNovaTextViewMedium) bindings[3]
            , (com.obretia.ride_allinone.view.ProximaNovaTextViewMedium) bindings[5]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
            , (com.marshalchen.ultimaterecyclerview.UltimateRecyclerView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
        );
        this.coachName.setTag(null);
        this.ridersCount.setTag(null);
        this.container.setTag(null);
        this.noResultsText.setTag(null);
        this.emptyText.setTag(null);
        this.refreshLayout.setTag(null);
        // The divider is kept only in this class, since no base-class field holds it. Its
        // visibility follows hasAnyFilter, like the other summary views.
        this.coachAvatarDivider = (android.view.View) bindings[6];
        this.coachAvatarDivider.setTag(null);
        setRootTag(root);

        // listeners
        this.clickListener = new BindingClickListener(this, 1);
        // The first bind attaches the click listener and applies the binder's state. With no
        // binder set yet, every filter view is hidden.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no field was registered, so no observable change can request a
        // rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 5 is the only variable id handled here; any other id is reported as not set.
        if (5 == variableId) {
            setListener((FilterBinder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setListener(@Nullable FilterBinder Listener) {
        this.listener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and resetting the flags under the lock means changes made while binding set
            // new bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String findRidersListListenerPlaceName = null;
        java.lang.String findRidersListListenerSportName = null;
        boolean findRidersListListenerHasAnyFilter = false;
        boolean findRidersListListenerHasPlace = false;
        FilterBinder findRidersListListener = this.listener;
        int coachNameVisibility = 0;
        int filterViewsVisibility = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null binder both names stay null and both flags stay false. setText then
                // clears the two texts, and every filter view is set to GONE.
                if (findRidersListListener != null) {
                    // read listener.placeName
                    findRidersListListenerPlaceName = findRidersListListener.getPlaceName();
                    // read listener.sportName
                    findRidersListListenerSportName = findRidersListListener.getSportName();
                    // read listener.hasPlace
                    findRidersListListenerHasPlace = findRidersListListener.hasPlace();
                    // read listener.hasAnyFilter
                    findRidersListListenerHasAnyFilter = findRidersListListener.hasAnyFilter();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(findRidersListListenerHasPlace) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(findRidersListListenerHasAnyFilter) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read listener.hasPlace ? View.VISIBLE : View.GONE
                coachNameVisibility = ((findRidersListListenerHasPlace) ? (View.VISIBLE) : (View.GONE));
                // read listener.hasAnyFilter ? View.VISIBLE : View.GONE
                filterViewsVisibility = ((findRidersListListenerHasAnyFilter) ? (View.VISIBLE) : (View.GONE));
        }

        // Example: hasPlace true and hasAnyFilter false shows coachName, and hides ridersCount,
        // container, both texts and the divider.
        if ((dirtyFlags & 0x3L) != 0) {

                this.coachName.setVisibility(coachNameVisibility);
                this.ridersCount.setVisibility(filterViewsVisibility);
                this.container.setVisibility(filterViewsVisibility);
            // noResultsText shows the place name and emptyText shows the sport name. Both are
            // hidden together with the other filter views when no filter is set.
            TextViewBindingAdapter.setText(this.noResultsText, findRidersListListenerPlaceName);
                this.noResultsText.setVisibility(filterViewsVisibility);
            TextViewBindingAdapter.setText(this.emptyText, findRidersListListenerSportName);
                this.emptyText.setVisibility(filterViewsVisibility);
                this.coachAvatarDivider.setVisibility(filterViewsVisibility);
        }
        // Only a full refresh sets 0x2, so the listener is attached once by the constructor and
        // again on each invalidateAll. It does not need to change with the binder, because the
        // callback reads the binder at tap time.
        if ((dirtyFlags & 0x2L) != 0) {

                this.container.setOnClickListener(this.clickListener);
        }
    }
    // callback impls
    @Override
    @SuppressLint("RestrictedApi")
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

        // localize variables for thread safety
        // listener
        FilterBinder listener = this.listener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;

        // The binder is copied into a local first, so a concurrent setListener(null) cannot clear
        // it between the check and the call. With no binder the tap does nothing. sourceId is not
        // checked, since container is the only view given this listener.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {

            listener.onFilterTapped();
        }
    }
    /* flag mapping
        flag 0 (0x1L): listener
        flag 1 (0x2L): null
        flag 2 (0x4L): listener.hasAnyFilter ? View.VISIBLE : View.GONE
        flag 3 (0x8L): listener.hasAnyFilter ? View.VISIBLE : View.GONE
        flag 4 (0x10L): listener.hasPlace ? View.VISIBLE : View.GONE
        flag 5 (0x20L): listener.hasPlace ? View.VISIBLE : View.GONE
        flag mapping end*/
}
