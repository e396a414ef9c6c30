/*
 * Abstract binding base for one location row. It holds the row's icon, title and check image
 * views, which a subclass constructor passes in, and the item model that a subclass binds into
 * them.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.fragments.find.LocationItemModel;

public abstract class LocationItemBinding extends ViewDataBinding {
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final ImageView checkView;
    /**
     * Item model for the row. The implementation's setItem stores it here, and both its
     * executeBindings and its click callback read it.
     */
    protected LocationItemModel mLocationItem;

    protected LocationItemBinding(Object _internalComponentRoot, View _root, int _localFieldCount
, ImageView iconView, TextView titleView, ImageView checkView) {
        super((Object) _internalComponentRoot, _root, _localFieldCount);
        this.iconView = iconView;
        this.titleView = titleView;
        this.checkView = checkView;
    }
}
