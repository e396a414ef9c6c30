/*
 * Formats text for display. capitalize uppercases the first character and lowercases the rest
 * under US rules, so hELLO becomes Hello, and returns null or empty input as given.
 * buildTrickShareText fills the shareTrick string with the trick's translated name, its category's
 * sport name and its description. It returns empty for null input and throws when the trick has no
 * category.
 */
package app.prefs;

import android.content.Context;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.controller.exception.RidersException;

import java.util.Locale;

import app.databinding.font.Category;
import app.databinding.font.Trick;
import app.databinding.font.TrickTranslation;

public class TextFormatter {

  public static String capitalize(String s) {
    return (s != null && !s.isEmpty()) ?
        new StringBuilder(s.substring(0, 1).toUpperCase(Locale.US)).append(s.substring(1).toLowerCase(Locale.US)).toString()
        : s;
  }

  public static String buildTrickShareText(Trick trick, Context context) throws RidersException {
    if (trick == null || context == null) {
      return "";
    }
    TrickTranslation trickTranslation = TrickRepository.getTranslation(trick.getId(), context);
    Category category = trick.getCategory();
    if (category == null) {
      throw new RidersException("Trick has no category");
    }
    String categoryName = TrickRepository.getSportName(category.getSportId(), context);
    return RidersApplication.getInstance().getString(R.string.shareTrick, trickTranslation.getName(), categoryName, trickTranslation.getDescription());
  }
}
