/*
 * Shows a message dialog with up to two buttons inside a host activity and sends button presses
 * back to a caller. showWithTitle puts the texts into the fragment arguments, removes any dialog
 * already tagged "ALERT_DIALOG" and attaches the new one at once. onCreate then reads the
 * arguments back into fields, and onCreateDialog builds the AlertDialog from them. A press goes to
 * the listener set through setListener if there is one, otherwise to the activity when it
 * implements AlertListener, and the dialog then dismisses itself. Cancelling reaches only the
 * activity, through DismissListener.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.obretia.ride_allinone.R;


public class AlertDialogFragment extends DialogFragment
{
  /**
   * Filled from the arguments in onCreate. A null button text leaves that button out, and a null
   * title also picks the no-title style.
   */
  private String positiveText;
  private String negativeText;
  private String title;
  private String message;

  /**
   * A plain field that is not stored in the arguments, so after the fragment is recreated it is
   * null and presses fall back to the host activity.
   */
  private AlertListener listener;


  private static AlertDialogFragment newInstance(String positiveText, String negativeText, String message, String title){
    AlertDialogFragment frag = new AlertDialogFragment();
    Bundle args = new Bundle();
    args.putString("MESSAGE", message);
    args.putString("POSITIVE", positiveText);
    args.putString("NEGATIVE", negativeText);
    args.putString("TITLE", title);
    frag.setArguments(args);
    return frag;
  }

  /**
   * Same as showWithTitle with a null title, so the dialog has no title area.
   */
  public static AlertDialogFragment show(FragmentActivity activity, String positiveText, String negativeText, String message) {
    return showWithTitle(activity, positiveText, negativeText, message, null);

  }

  public static AlertDialogFragment showWithTitle(FragmentActivity activity, String positiveText, String negativeText, String message, String title) {
    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

    // Remove a previous dialog with the same tag
    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("ALERT_DIALOG");
    // Remove and add share one transaction, so at most one dialog under this tag is attached after
    // the commit.
    if (prev!=null) transaction.remove(prev);
    // Create and show the dialog.
    AlertDialogFragment newFragment = AlertDialogFragment.newInstance(positiveText,negativeText,message,title);

    String FRAG_KEY = "ALERT_DIALOG";
    transaction.add(newFragment, FRAG_KEY);
    // Allowing state loss lets the dialog be shown even after the activity has saved its state,
    // but the transaction may then not survive a restore.
    transaction.commitAllowingStateLoss();
    // Runs the commit now, so the returned fragment is already added and setListener can be called
    // on it straight away.
    activity.getSupportFragmentManager().executePendingTransactions();
    return newFragment;
  }

  public void setListener(AlertListener alertListener) {
    this.listener = alertListener;
  }

    /**
     * Implemented by the host activity to hear about a cancel, such as a back press or a touch
     * outside; button presses do not trigger it.
     */
    public interface DismissListener{
      public void onCancelled();
    }


  @Override
  public void onCancel(DialogInterface dialog) {
    if (getActivity() instanceof DismissListener){
      ((DismissListener)getActivity()).onCancelled();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    positiveText = this.getArguments().getString("POSITIVE");
    negativeText = this.getArguments().getString("NEGATIVE");
    message = this.getArguments().getString("MESSAGE");
    title = this.getArguments().getString("TITLE");
    // A null title, as from show, picks STYLE_NO_TITLE; both cases use the same theme.
    setStyle(title !=null ? STYLE_NORMAL: STYLE_NO_TITLE, R.style.Theme_WCSDialogNoTitle);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState){

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    if (title!=null){
      builder.setTitle(title);
    }


    if (positiveText!=null){
      builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (listener != null){
      // Plain alerts carry no input, so the callback gets a null bundle.
      listener.onPositive(null);
    }else if (getActivity() instanceof AlertListener){
      ((AlertListener)getActivity()).onPositive(null);
    }
          dismiss();
        }
      });
    }

    if (negativeText!=null){
      builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (listener != null){
      listener.onNegative(null);
    }else if (getActivity() instanceof AlertListener){
      ((AlertListener)getActivity()).onNegative(null);
    }
          dismiss();
        }
      });
    }

    LayoutInflater inflater = LayoutInflater.from(getActivity());
    TextView messageTv =
        (TextView) inflater.inflate(R.layout.list_row_text, null);
    messageTv.setText(message);
    builder.setView(messageTv);


    final AlertDialog alertDialog = builder.create();
    // Buttons exist only once the dialog is shown, so styling waits for onShow.
    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setTextColor(getResources().getColor(R.color.white));
        b.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/dinprobold.otf"));
        b = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        b.setTextColor(getResources().getColor(R.color.white));
        b.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/dinprobold.otf"));
      }
    });
    return alertDialog;
  }



}
