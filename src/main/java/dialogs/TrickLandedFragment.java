/*
 * Congratulates the user on landing a trick and offers to share it. newInstance stores the trick
 * id in the arguments, and onCreate loads the trick through the DAO session. onCreateDialog builds
 * a dialog with a transparent window, a headline ending in the trick's name, and two buttons that
 * share or dismiss. Sharing opens the system chooser with request code 1, and its result closes
 * the dialog. The DismissListener handed over through onReady is told whenever the dialog is
 * dismissed.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.databinding.font.Trick;
import app.prefs.AppComponent;
import app.prefs.DebouncedClickListener;
import app.prefs.TextFormatter;
import app.trick.ProgressState;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;

import app.prefs.TrickRepository;

public class TrickLandedFragment extends DialogFragment implements ProgressState.ProgressCallback {

  private Trick trick;
  private AlertDialogFragment.DismissListener dismissListener;

  /**
   * The empty public constructor lets the framework recreate the fragment; all state comes from
   * the arguments.
   */
  public TrickLandedFragment() {

  }

  public static TrickLandedFragment newInstance(long trickId) {
    TrickLandedFragment frag = new TrickLandedFragment();
    Bundle args = new Bundle();
    args.putLong("TRICK", trickId);
    frag.setArguments(args);
    return frag;
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1 is the request code the share chooser is started with, so returning from it dismisses the
    // dialog whatever the result.
    if (requestCode == 1)
      dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    long id = this.getArguments().getLong("TRICK");
    trick = AppComponent.getComponent().getDaoSession().getTrickDao().load(id);
    // A missing trick shows an error and dismisses without building the dialog, as
    // onCreateDialog dereferences trick.
    if (trick == null) {
      Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
      setShowsDialog(false);
      this.dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    final View landedLayout = inflater.inflate(R.layout.landed_fragment, null);
    TextView landed = (TextView) landedLayout.findViewById(R.id.youLanded);
    // The headline becomes the layout's text, a space, the trick name and "!". If the name lookup
    // throws, the name is left out.
    landed.append(" ");
    try {
      landed.append(TrickRepository.getTrickName(trick.getId(), getActivity()));
    } catch (RidersException e) {
      e.printStackTrace();
    }
    landed.append("!");
    landedLayout.findViewById(R.id.shareProgressButton).setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClicked(View v) {
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Progress : Share", Analytics.formatTrick(trick));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        try {
          shareIntent.putExtra(Intent.EXTRA_TEXT, TextFormatter.buildTrickShareText(trick, getActivity()));
        } catch (RidersException e) {
          Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
          // Without share text nothing is sent, so the chooser is not opened.
          return;
        }
        shareIntent.setType("text/plain");

        // Verify that the intent will resolve to an activity
        if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
          startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.shareWay)), 1);
        }
      }
    });
    landedLayout.findViewById(R.id.notNowButton).setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClicked(View v) {
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Progress : Share : Not now", Analytics.formatTrick(trick));
        TrickLandedFragment.this.dismiss();
      }
    });
    builder.setView(landedLayout);
    Dialog dialog = builder.create();

    // The transparent window background lets the layout's own shape show instead of the default
    // dialog frame.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Applies the landed animation style to the dialog window.
    dialog.getWindow().getAttributes().windowAnimations = R.style.LandedAnimation_Window;

    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Null until onReady is called, so a dismiss before then notifies no one.
    if (dismissListener != null) {
      dismissListener.onCancelled();
    }
  }

  @Override
  public void onReady(AlertDialogFragment.DismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }
}
