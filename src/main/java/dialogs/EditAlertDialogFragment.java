/*
 * Shows a dialog with a message, a text field and up to two buttons, and returns the typed text to
 * a caller. show puts the texts and an optional starting value into the arguments, removes any
 * dialog tagged "EDIT_ALERT_DIALOG" and attaches the new one at once. onCreate reads the arguments
 * into fields, and onCreateDialog inflates the edit layout, fills it and wires the buttons. A
 * positive press stores the field's text in a bundle under "EDIT_TEXT", which getEditText reads
 * back, and sends that bundle through AlertListener. Cancelling reaches the host activity through
 * CancelListener.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.obretia.ride_allinone.R;


public class EditAlertDialogFragment extends DialogFragment
{
  /**
   * Implemented by the host activity to hear about a cancel, such as a back press or a touch
   * outside; button presses do not trigger it.
   */
  public interface CancelListener{
      public void onCancelled();
  }
  private AlertListener listener;

  private String message;
  private String negativeText;
  private String positiveText;
  private String title;
  private String initialText;
  /**
   * Set in onCreateDialog and read by onPositiveClick, so it holds a view only once the dialog has
   * been built.
   */
  private TextView editView;



  /**
   * Reads the key that onPositiveClick writes, so a listener's onPositive(args) gets the typed
   * text from getEditText(args).
   */
  public static String getEditText(Bundle editInput) {
    return editInput.getString("EDIT_TEXT");
  }

  private void onPositiveClick(Bundle editInput, DialogInterface dialog, int which) {
    // The text is read at press time, so it is whatever the user typed, not the starting value.
    editInput.putString("EDIT_TEXT", editView.getText().toString());
      if (listener != null){
          listener.onPositive(editInput);
      }else if (getActivity() instanceof AlertListener){
          ((AlertListener)getActivity()).onPositive(editInput);
      }
      dismiss();

  }

  private void onNegativeClick( DialogInterface dialog, int which) {
    if (listener != null){
      // The negative press carries no input, so the callback gets null.
      listener.onNegative(null);
    }else if (getActivity() instanceof AlertListener){
      ((AlertListener)getActivity()).onNegative(null);
    }
      dismiss();
  }

  /**
   * Called from onShow, because the buttons exist only after the dialog is shown.
   */
  private void styleButtons(AlertDialog alertDialog, DialogInterface dialog) {
    Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    b.setTextColor(getResources().getColor(R.color.white));
    b.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/dinprobold.otf"));
    b = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    b.setTextColor(getResources().getColor(R.color.white));
    b.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/dinprobold.otf"));
  }

  private static EditAlertDialogFragment newInstance(String positiveText, String negativeText, String message, String title, String editText){
    EditAlertDialogFragment frag = new EditAlertDialogFragment();
    Bundle args = new Bundle();
    args.putString("MESSAGE", message);
    args.putString("POSITIVE", positiveText);
    args.putString("NEGATIVE", negativeText);
    args.putString("TITLE", title);
    args.putString("EDIT_TEXT", editText);
    frag.setArguments(args);
    return frag;
  }

  public static EditAlertDialogFragment show(FragmentActivity activity, String positiveText, String negativeText, String message, String title, String editText) {
    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

    // Remove a previous dialog with the same tag
    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("EDIT_ALERT_DIALOG");
    // Remove and add go into one transaction, leaving at most one dialog under this tag.
    if (prev!=null) transaction.remove(prev);
    // Create and show the dialog.
    EditAlertDialogFragment newFragment = EditAlertDialogFragment.newInstance(positiveText,negativeText,message,title, editText);

    String FRAG_KEY = "EDIT_ALERT_DIALOG";
    transaction.add(newFragment, FRAG_KEY);
    // Allowing state loss lets the dialog be shown even after the activity has saved its state,
    // but the transaction may then not survive a restore.
    transaction.commitAllowingStateLoss();
    // Runs the commit now, so the fragment is already attached when it is returned.
    activity.getSupportFragmentManager().executePendingTransactions();
    return newFragment;
  }





  @Override
  public void onCancel(DialogInterface dialog) {
    if (getActivity() instanceof CancelListener){
      ((CancelListener)getActivity()).onCancelled();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    positiveText = this.getArguments().getString("POSITIVE");
    negativeText = this.getArguments().getString("NEGATIVE");
    message = this.getArguments().getString("MESSAGE");
    title = this.getArguments().getString("TITLE");
    // Defaults to null, so a missing starting value leaves the field as the layout defines it.
    initialText = this.getArguments().getString("EDIT_TEXT", null);
    setStyle(title !=null ? STYLE_NORMAL: STYLE_NO_TITLE, R.style.Theme_WCSDialogNoTitle);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState){

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    if (title!=null){
      builder.setTitle(title);
    }

    // One bundle per built dialog; the positive lambda captures it, and it is filled only when
    // that button is pressed.
    Bundle editInput = new Bundle();



    if (positiveText!=null){
      builder.setPositiveButton(positiveText, (dialog, which) -> onPositiveClick(editInput, dialog, which));
    }

    if (negativeText!=null){
      builder.setNegativeButton(negativeText, (dialog, which) -> onNegativeClick(dialog, which));
    }

    LayoutInflater inflater = LayoutInflater.from(getActivity());
    final View editLayout =
        inflater.inflate(R.layout.edit_dialog_layout, null);
    TextView messageTv =
        editLayout.findViewById(R.id.editAlertTv);
    messageTv.setText(message);
    editView =
        editLayout.findViewById(R.id.editAlertEt);
    if (initialText!=null) {
      editView.setText(initialText);
    }
    builder.setView(editLayout);


    final AlertDialog alertDialog = builder.create();
    alertDialog.setOnShowListener(dialog -> styleButtons(alertDialog, dialog));
    return alertDialog;
  }



}
