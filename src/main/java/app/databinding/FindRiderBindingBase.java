/*
 * Declares the rider views and the view model field for a rider binding and leaves the setter
 * abstract. The constructor takes six views by position and keeps the location, avatar, rating,
 * name and status views as public final fields. The protected view model is written by the
 * subclass setter.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.fragments.find.FindRiderViewModel;

public abstract class FindRiderBindingBase extends ViewDataBinding {
    protected FindRiderViewModel mFindRiderViewModel;
    public final TextView riderLocation;
    public final ImageView riderAvatar;
    public final TextView riderRating;
    public final TextView riderName;
    public final TextView riderStatus;

    /**
     * Arguments are matched by position only, so a subclass must pass its views in exactly this
     * order.
     */
    protected FindRiderBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.TextView riderLocation
            , android.widget.ImageView riderAvatar
            , android.widget.TextView riderRating
            , android.widget.TextView riderName
            , android.widget.ImageView riderStatusIcon
            , android.widget.TextView riderStatus
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.riderLocation = riderLocation;
        this.riderAvatar = riderAvatar;
        this.riderRating = riderRating;
        this.riderName = riderName;
        this.riderStatus = riderStatus;
    }

    /**
     * The subclass stores the model and is responsible for scheduling the rebind.
     */
    public abstract void setFindRiderViewModel(FindRiderViewModel viewModel);

}
