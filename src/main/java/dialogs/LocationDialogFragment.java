/*
 * Asks the user to turn on location with a custom two-button dialog and reports the answer to an
 * AlertListener. showForFragment and showForActivity differ only in which FragmentManager holds
 * the dialog: the fragment's child manager or the activity's. Both replace whatever sits under
 * "LOCATION_DIALOG" and pass the message, button text and picture id as arguments. onCreateDialog
 * reads these back and chooses between two layouts by whether the picture id is zero.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import app.prefs.DebouncedClickListener;

import com.obretia.ride_allinone.R;

public class LocationDialogFragment extends DialogFragment {

    /**
     * Set through setLocationListener and kept neither in the arguments nor in saved state, so a
     * recreated dialog has no listener and its buttons only dismiss.
     */
    private AlertListener locationListener;

    private static LocationDialogFragment newInstance(String string, String buttonText, int pictureRes) {
        LocationDialogFragment f = new LocationDialogFragment();
        Bundle b = new Bundle();
        b.putString("LOCATION_DIALOG", string);
        b.putString("BUTTON_TEXT", buttonText);
        b.putInt("PICTURE_RES", pictureRes);
        f.setArguments(b);
        return f;
    }

    public static LocationDialogFragment showForFragment(Fragment fragment, String message, String buttonText, int pictureRes) {
        FragmentManager fm = fragment.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        final Fragment frag = fm.findFragmentByTag("LOCATION_DIALOG");
        if(frag != null) ft.remove(frag);
        final LocationDialogFragment listFragment = newInstance(message, buttonText, pictureRes);
        ft.add(listFragment, "LOCATION_DIALOG");
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        return listFragment;
    }

    public static LocationDialogFragment showForActivity(FragmentActivity activity, String message, String buttonText, int pictureRes) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        final Fragment frag = activity.getSupportFragmentManager().findFragmentByTag("LOCATION_DIALOG");
        if(frag != null) ft.remove(frag);
        final LocationDialogFragment listFragment = newInstance(message, buttonText, pictureRes);
        ft.add(listFragment, "LOCATION_DIALOG");
        ft.commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();
        return listFragment;
    }

    public void setLocationListener(final AlertListener alertListener) {
        this.locationListener = alertListener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final int pictureRes = getArguments().getInt("PICTURE_RES", 0);
        // Only the zero test on pictureRes is used: 0 picks location_fragment and any other value
        // picks find_riders_location_fragment. The id itself is never applied to a view here.
        final View builderView = LayoutInflater.from(getActivity()).inflate(pictureRes == 0 ? R.layout.location_fragment : R.layout.find_riders_location_fragment, null);

        builderView.findViewById(R.id.locationNotNow).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Dismisses before notifying, while the enable button notifies first and then
                // dismisses.
                LocationDialogFragment.this.dismiss();
                if( LocationDialogFragment.this.locationListener != null) {
                    LocationDialogFragment.this.locationListener.onNegative(null);
                }
            }
        });

        ((TextView) builderView.findViewById(R.id.locationFragmentText)).setText(getArguments().getString("LOCATION_DIALOG", getString(R.string.checkLocal)));
        builderView.findViewById(R.id.enableLocationButton).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {

                if(pictureRes != 0) {
                    // The analytics event is sent only for the nonzero-picture layout.
                    Analytics.trackEvent(AnalyticsCategory.SEARCH, "Go to settings", "");
                }
                if(LocationDialogFragment.this.locationListener != null) {
                    LocationDialogFragment.this.locationListener.onPositive(null);
                }
                LocationDialogFragment.this.dismiss();
            }
        });

        if(pictureRes == 0) {
            // Bundle.getString with a default also falls back when the stored value is null, so
            // null button text shows the enableLocation string. The message above behaves the same
            // way with checkLocal. Only the zero-picture layout gets this label.
            final String buttonText = getArguments().getString("BUTTON_TEXT", getString(R.string.enableLocation));
            ((TextView) builderView.findViewById(R.id.locationEnableTextView)).setText(buttonText);
        }

        builder.setView(builderView);
        final Dialog dialog = builder.create();
        // The transparent background lets the layout draw its own frame, and
        // LandedAnimation_Window becomes the window's animation style.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().getAttributes().windowAnimations = R.style.LandedAnimation_Window;
        return dialog;
    }
}
