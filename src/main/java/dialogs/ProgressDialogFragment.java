/*
 * Shows a message in a progress layout while work runs, with an optional Cancel button.
 * showProgress adds a new instance under "PROGRESS_TAG" and returns nothing. It does not remove an
 * earlier fragment under that tag, so each call adds one more and callers must find it by the tag.
 * The view comes from onCreateView, which DialogFragment places inside its default dialog.
 */
package dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.prefs.DebouncedClickListener;

import com.obretia.ride_allinone.R;

public class ProgressDialogFragment extends DialogFragment {

    private String message;

    private static ProgressDialogFragment newInstance(String message) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        final Bundle b = new Bundle();
        b.putString("MESSAGE", message);
        fragment.setArguments(b);
        return fragment;
    }

    public static void showProgress(String message, final FragmentActivity activity, final boolean cancellable) {
        final FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        final DialogFragment previousFragment = newInstance(message);
        // Set before the add so that isCancelable already holds the value when onCreateView
        // decides whether to show the Cancel button.
        previousFragment.setCancelable(cancellable);

        fragmentTransaction.add(previousFragment, "PROGRESS_TAG");
        fragmentTransaction.commitAllowingStateLoss();
        try {
            activity.getSupportFragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
            // shown from a fragment's lifecycle while the manager executes: the add runs with those transactions
        }
    }

    /**
     * Fires on the back key or an outside touch only when the dialog is cancellable. The activity
     * is told if it implements ProgressCancelListener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        if(getActivity() instanceof ProgressCancelListener) {
            ((ProgressCancelListener) getActivity()).onProgressCancelled();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.message = getArguments().getString("MESSAGE");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_WCSDialogNoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.progress_dialog, container, false);
        if(message != null) {
            ((TextView) v.findViewById(com.facebook.common.R.id.text)).setText(message);
        }
        final View button = v.findViewById(R.id.cancelButton);
        // A non-cancellable dialog hides the button with GONE, so it takes no space.
        if(!this.isCancelable()) {
            button.setVisibility(View.GONE);
        } else {
            button.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View view) {
                    // dismiss does not pass through onCancel, so the activity is notified here
                    // directly. The activity is read after dismiss; if it is null, the instanceof
                    // test fails and the call is skipped.
                    dismiss();
                    final FragmentActivity act = ProgressDialogFragment.this.getActivity();
                    if(act instanceof ProgressCancelListener) {
                        ((ProgressCancelListener) act).onProgressCancelled();
                    }
                }
            });
        }
        return v;
    }

    public interface ProgressCancelListener {
        void onProgressCancelled();
    }
}
