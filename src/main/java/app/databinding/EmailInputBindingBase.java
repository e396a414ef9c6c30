/*
 * Exposes the email input and its label, which the concrete binding passes in the order input then
 * label.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class EmailInputBindingBase extends ViewDataBinding {
    public final EditText emailInput;
    public final TextView emailLabel;

    protected EmailInputBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.EditText emailInput
            , android.widget.TextView emailLabel
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emailInput = emailInput;
        this.emailLabel = emailLabel;
    }

}
