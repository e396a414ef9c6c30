/*
 * Abstract binding base for a labelled text row; it keeps only the label TextView, which a
 * subclass passes in and this class exposes.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class SimpleTextBinding extends ViewDataBinding {
    @NonNull
    public final TextView label;

    protected SimpleTextBinding(final Object _internalComponentRoot, final View _root, final int _localFieldCount
, final TextView label) {
        super(_internalComponentRoot, _root, _localFieldCount);
        this.label = label;
    }
}
