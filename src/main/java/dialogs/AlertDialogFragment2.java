/*
 * Shows a single message in a borderless dialog with one button that closes it. showAlert replaces
 * any fragment tagged "ALERT_DIALOG" with a new instance, and the message travels in the arguments
 * Bundle. onCreate reads the message back into the message field, and onCreateDialog puts it into
 * the inflated layout. Because the text is kept in the arguments and not passed to a constructor,
 * a fragment the framework rebuilds after recreation shows the same message.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.prefs.DebouncedClickListener;

import com.obretia.ride_allinone.R;

public class AlertDialogFragment2 extends DialogFragment {

    protected String message;

    private static AlertDialogFragment2 newInstance(String message) {
        final AlertDialogFragment2 fragment = new AlertDialogFragment2();
        final Bundle b = new Bundle();
        b.putString("MESSAGE", message);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Remove and add share one transaction, so at most one alert sits under the tag.
     * commitAllowingStateLoss permits the call after state is saved, and
     * executePendingTransactions runs the add before the fragment is returned.
     */
    public static AlertDialogFragment2 showAlert(final FragmentActivity activity, final String message) {
        final FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        final Fragment previousFragment = activity.getSupportFragmentManager().findFragmentByTag("ALERT_DIALOG");
        if(previousFragment != null) fragmentTransaction.remove(previousFragment);
        final AlertDialogFragment2 fragment = newInstance(message);

        fragmentTransaction.add(fragment, "ALERT_DIALOG");
        fragmentTransaction.commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.message = getArguments().getString("MESSAGE");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_WCSDialogNoTitle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.white_rounded_alertdialog, null);
        ((TextView) v.findViewById(com.facebook.common.R.id.text)).setText(message);
        v.findViewById(com.facebook.common.R.id.button).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                AlertDialogFragment2.this.dismiss();
            }
        });
        builder.setView(v);
        final Dialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }
}
