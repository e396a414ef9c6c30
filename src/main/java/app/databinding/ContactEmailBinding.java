/*
 * Binds the contact-by-email panel to a FindRidersContactPresenter. The add button shows either an
 * add prompt or the current email, and the reply message shows either a request or a will-reply
 * sentence. The email field's hint includes the coach user's first name. The setter raises 0x1 and
 * invalidateAll sets 0x2 in a lock-guarded mask; executeBindings snapshots and clears it, then
 * uses further local bits to decide which strings to fetch or format. A click on the add button
 * comes back with source 1 and calls editEmail.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.fragments.find.FindRidersContactPresenter;
import com.obretia.ride_allinone.presenter.response.Coach;
import com.obretia.ride_allinone.presenter.response.UserCoach;
import app.databinding.font.ViewUtils;

public class ContactEmailBinding extends ContactEmailBindingBase implements BindingClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final android.widget.RelativeLayout mboundView0;
    private final View.OnClickListener mCallback8;

    static {
        sIncludes = null;
        // No views are reached by id; all four slots are found by binding tags.
        sViewsWithIds = null;
    }

    public ContactEmailBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ContactEmailBinding(DataBindingComponent bindingComponent, View root,
                                Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[2]
                , (android.widget.EditText) bindings[1]
        );
        addButton.setTag(null);
        replyMessage.setTag(null);
        emailField.setTag(null);
        mboundView0 = (RelativeLayout) bindings[0];
        mboundView0.setTag(null);
        setRootTag(root);
        // This is the only callback, and it is attached to the add button.
        mCallback8 = new BindingClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 10 is accepted; any other id returns false.
        if (10 == variableId) {
            setContactEmailViewModel((FindRidersContactPresenter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setContactEmailViewModel(FindRidersContactPresenter viewModel) {
        this.mContactEmailViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FindRidersContactPresenter contactEmailViewModel = mContactEmailViewModel;
        long viewModelFlags = dirtyFlags & 0x3L;
        boolean contactEmailViewModelHasEmail;
        String contactEmailViewModelCoachUserOffer;
        String emailFieldHint;

        if (viewModelFlags != 0) {
            Coach contactEmailViewModelCoach;
            if (contactEmailViewModel != null) {
                // hasEmail() is the single switch for both texts; with a null presenter it is
                // false and the coach is null.
                contactEmailViewModelHasEmail = contactEmailViewModel.hasEmail();
                contactEmailViewModelCoach = contactEmailViewModel.coach;
            } else {
                contactEmailViewModelCoach = null;
                contactEmailViewModelHasEmail = false;
            }

            // An email adds 0x8 (fetch getEmail) and 0x20 (will-reply text); no email adds 0x4 and
            // 0x10 (request text). These local bits decide which strings are built below.
            if (viewModelFlags != 0) {
                if (contactEmailViewModelHasEmail) {
                    dirtyFlags = dirtyFlags | 0x8L | 0x20L;
                } else {
                    dirtyFlags = dirtyFlags | 0x4L | 0x10L;
                }
            }

            UserCoach contactEmailViewModelCoachUser;
            if (contactEmailViewModelCoach != null) {
                contactEmailViewModelCoachUser = contactEmailViewModelCoach.getUser();
            } else {
                contactEmailViewModelCoachUser = null;
            }
            if (contactEmailViewModelCoachUser != null) {
                // The first name is the only value formatted into the hint and both reply strings;
                // it is null when the coach or its user is null.
                contactEmailViewModelCoachUserOffer = contactEmailViewModelCoachUser.getFirstName();
            } else {
                contactEmailViewModelCoachUserOffer = null;
            }
            emailFieldHint = String.format(
                    emailField.getResources().getString(R.string.findRidersContactEmailTextHint),
                    contactEmailViewModelCoachUserOffer);
        } else {
            contactEmailViewModelCoachUserOffer = null;
            emailFieldHint = null;
            contactEmailViewModelHasEmail = false;
        }

        // Only the sentence the current hasEmail state needs is formatted. Example: hasEmail true
        // sets 0x20, so willReplyText is built and requestText stays null. hasEmail false sets
        // 0x10, so requestText is built and later copied into willReplyText.
        String requestText = (0x10L & dirtyFlags) != 0
                ? String.format(this.replyMessage.getResources().getString(R.string.findRidersContactEmailRequest),
                        contactEmailViewModelCoachUserOffer)
                : null;
        String willReplyText = (0x20L & dirtyFlags) != 0
                ? String.format(this.replyMessage.getResources().getString(R.string.findRidersContactEmailWillReply),
                        contactEmailViewModelCoachUserOffer)
                : null;
        // getEmail() is called only when hasEmail was true and a presenter is set.
        String contactEmailViewModelGetEmail = (0x8L & dirtyFlags) != 0 && contactEmailViewModel != null
                ? contactEmailViewModel.getEmail() : null;

        long textFlags = 0x3L & dirtyFlags;
        String addButtonText;
        if (textFlags != 0) {
            addButtonText = !contactEmailViewModelHasEmail
                    ? addButton.getResources().getString(R.string.findRidersContactEmailAdd)
                    : contactEmailViewModelGetEmail;
            // From here on, willReplyText holds whichever sentence the replyMessage view should
            // show.
            if (!contactEmailViewModelHasEmail) {
                willReplyText = requestText;
            }
        } else {
            addButtonText = null;
            willReplyText = null;
        }

        // The listener and fonts depend on no variable and are applied only after invalidateAll.
        if ((dirtyFlags & 0x2L) != 0) {
            this.addButton.setOnClickListener(this.mCallback8);
            ViewUtils.setFontWeight(this.addButton, "regular");
            ViewUtils.setFontWeight(this.replyMessage, "regular");
            ViewUtils.setFontWeight(this.emailField, "regular");
        }
        // The same 0x3 mask guards both computing and applying, so the null defaults of the else
        // branch never reach the views.
        if (textFlags != 0) {
            TextViewBindingAdapter.setText(this.addButton, addButtonText);
            TextViewBindingAdapter.setText(this.replyMessage, willReplyText);
            this.emailField.setHint(emailFieldHint);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // The binding has only one callback, so every click calls editEmail.
        FindRidersContactPresenter contactEmailViewModel = mContactEmailViewModel;
        if (contactEmailViewModel != null) {
            contactEmailViewModel.editEmail();
        }
    }
}
