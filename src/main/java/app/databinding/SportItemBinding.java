/*
 * Abstract binding base for one sport row; it holds the name view passed in by a subclass and the
 * SportItemModel that a subclass binds.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.fragments.find.SportItemModel;
import com.obretia.ride_allinone.view.ProximaNovaTextViewMedium;

public abstract class SportItemBinding extends ViewDataBinding {
    @NonNull
    public final ProximaNovaTextViewMedium nameView;
    /**
     * Set by the implementation's setSportItem and read by its rebinding and its click handling.
     */
    protected SportItemModel mSportItem;

    protected SportItemBinding(final Object _internalComponentRoot, final View _root, final int _localFieldCount
, final ProximaNovaTextViewMedium nameView) {
        super(_internalComponentRoot, _root, _localFieldCount);
        this.nameView = nameView;
    }
}
