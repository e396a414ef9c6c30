/*
 * Holds the three views of the email contact panel and the presenter that the concrete binding
 * writes through its setter.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.fragments.find.FindRidersContactPresenter;

public abstract class ContactEmailBindingBase extends ViewDataBinding {
    public final TextView addButton;
    public final TextView replyMessage;
    public final EditText emailField;
    /**
     * Set by setContactEmailViewModel in the subclass; until then it is null, which the bind
     * treats as no email and no coach.
     */
    protected FindRidersContactPresenter mContactEmailViewModel;

    protected ContactEmailBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.TextView addButton
            , android.widget.TextView replyMessage
            , android.widget.EditText emailField
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addButton = addButton;
        this.replyMessage = replyMessage;
        this.emailField = emailField;
    }

    public abstract void setContactEmailViewModel(FindRidersContactPresenter viewModel);

}
