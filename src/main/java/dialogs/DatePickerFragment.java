/*
 * Lets the user pick a birth date for the bio profile, starting from a date passed in the
 * arguments under "TEXT". onCreateDialog parses that text with the localized profile date format
 * to seed the picker and caps the picker at today. onDateSet formats the chosen date as
 * yyyy-MM-dd, writes it back under "TEXT" into the same arguments bundle, and hands that bundle to
 * the target fragment when it is a StateRestorer. Both Apply and Cancel are logged to analytics
 * under the birth field's label.
 */
package dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import addmedia.StateRestorer;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.prefs.AppUtils;
import app.profile.BioField;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import com.obretia.ride_allinone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      SimpleDateFormat sdf =
          new SimpleDateFormat(getString(R.string.profileDateFormat), AppUtils.getAppLocale(getActivity()));

      Calendar c = Calendar.getInstance();
      try {
        c.setTime(sdf.parse(this.getArguments().getString("TEXT")));
      } catch (ParseException e) {
        // When parsing fails, c keeps the current time, so the picker opens on today.
        e.printStackTrace();
      }
      int year = c.get(Calendar.YEAR);
      // Calendar months are zero-based, as DatePickerDialog expects, so March gives 2.
      int month = c.get(Calendar.MONTH);
      int day = c.get(Calendar.DAY_OF_MONTH);

      // Create a new instance of DatePickerDialog and return it
      DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
      dpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (which == DialogInterface.BUTTON_NEGATIVE) {
            Analytics.trackEvent(AnalyticsCategory.BIO,"Edit : "+ BioField.BIRTH.label, "Cancel");
          }

        }
      });

      // Caps the picker at the current moment, so no future birth date can be chosen.
      dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
      return dpd;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
      Analytics.trackEvent(AnalyticsCategory.BIO,"Edit : "+BioField.BIRTH.label, "Apply");
      Fragment callback = getTargetFragment();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
      Calendar c = Calendar.getInstance();
      // The month arrives zero-based and goes straight into Calendar.set; year 2001, month 2, day
      // 5 formats as 2001-03-05.
      c.set(year, month, day);
      if (callback instanceof StateRestorer) {
        Bundle restoreState = getArguments();
        restoreState.putString("TEXT", sdf.format(c.getTime()));
        ((StateRestorer) callback).restoreState(restoreState);

      }
    }
  }
