/*
 * Declares the views an offer card binding exposes and the view model it holds, and leaves the
 * setter to the concrete binding. The constructor receives fourteen views in the order the
 * concrete binding passes them and keeps ten of them as public final fields. The protected view
 * model field is written by the subclass setter and read during binding.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.fragments.find.CoachOfferViewModel;

public abstract class CoachOfferBindingBase extends ViewDataBinding {
    public final ImageView coachOfferAvatar;
    public final TextView coachOfferBadge;
    public final RelativeLayout coachOfferContainer;
    public final TextView coachOfferDate;
    public final TextView coachOfferDescription;
    public final View coachOfferDelimiter;
    public final TextView coachOfferPrice;
    public final TextView coachOfferRating;
    public final TextView coachOfferSubtitle;
    public final TextView coachOfferTitle;
    /**
     * Null until the subclass setter runs; the bind treats null as a view model with empty strings
     * and isHidden false.
     */
    protected CoachOfferViewModel mCoachOfferViewModel;

    /**
     * Arguments are matched by position only, so the parameter order must match the order in which
     * the subclass constructor passes the bindings slots.
     */
    protected CoachOfferBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.TextView coachOfferBadge
            , android.widget.TextView coachOfferDate
            , android.widget.ImageView coachOfferAvatar
            , android.view.View coachOfferBadgeView
            , android.widget.RelativeLayout coachOfferContainer
            , android.widget.TextView coachOfferSubtitle
            , android.view.View coachOfferDelimiter
            , android.view.View coachOfferDelimiter2
            , android.view.View coachOfferDelimiterBottom
            , android.widget.TextView coachOfferDescription
            , android.widget.TextView coachOfferPrice
            , android.widget.TextView coachOfferRating
            , android.widget.ScrollView coachOfferScrollView
            , android.widget.TextView coachOfferTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coachOfferAvatar = coachOfferAvatar;
        this.coachOfferBadge = coachOfferBadge;
        this.coachOfferContainer = coachOfferContainer;
        this.coachOfferDate = coachOfferDate;
        this.coachOfferDescription = coachOfferDescription;
        this.coachOfferDelimiter = coachOfferDelimiter;
        this.coachOfferPrice = coachOfferPrice;
        this.coachOfferRating = coachOfferRating;
        this.coachOfferSubtitle = coachOfferSubtitle;
        this.coachOfferTitle = coachOfferTitle;
    }

    /**
     * The implementation stores the model, raises the 0x1 dirty bit and requests a rebind.
     */
    public abstract void setCoachOfferViewModel(CoachOfferViewModel viewModel);

}
