/*
 * Applies fixed font weights to a label and a value text view in a layout that binds no data.
 * invalidateAll sets the single dirty bit 0x1, and executeBindings clears it and sets regular on
 * the label and semibold on the value.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.font.ViewUtils;

public class SimpleTextBindingImpl extends SimpleTextBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    static {
    }
    // views
    @NonNull
    private final android.widget.TextView valueView;
    @NonNull
    private final android.widget.LinearLayout labelRoot;

    private long mDirtyFlags = -1;

    public SimpleTextBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three mapped views: index 0 is the root layout, 1 the value view and 2 the label handed
        // to the base class.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private SimpleTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
, (android.widget.TextView) bindings[2]
            );
        this.label.setTag(null);
        this.labelRoot = (android.widget.LinearLayout) bindings[0];
        this.labelRoot.setTag(null);
        this.valueView = (android.widget.TextView) bindings[1];
        this.valueView.setTag(null);
        setRootTag(root);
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
                // 0x1 is the only bit this binding uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With no variables, this bit is set only by invalidateAll, starting with the
        // constructor's call.
        if ((dirtyFlags & 0x1L) != 0) {

            ViewUtils.setFontWeight(this.label, "regular");
            ViewUtils.setFontWeight(this.valueView, "semibold");
        }
    }
}
