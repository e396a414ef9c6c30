/*
 * Shows a confirmation screen from the new_trick_request_sent layout whose submit button only
 * leaves the screen through the host activity.
 */
package app.trick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import addmedia.BaseFragment;

import com.obretia.ride_allinone.R;
import app.prefs.DebouncedClickListener;

public class PlainFragment extends BaseFragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_trick_request_sent, container, false);
        view.findViewById(R.id.submit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Delegates to the activity's back handling, so where the user lands depends on
                // that activity's back stack.
                getActivity().onBackPressed();
            }
        });
        return view;
    }
}
