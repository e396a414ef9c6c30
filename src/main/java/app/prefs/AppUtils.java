/*
 * Collects static helpers used across the app: relative-time and date formatting from
 * decimal-second timestamp strings, count and byte formatting, color and drawable lookup with
 * API-level branches, layout and touch helpers, number parsing with fallbacks, stream copying and
 * clipboard access. The relative-time path runs from the public formatRelativeTime* methods
 * through parseTimestamp into formatRelativeTimeCore. That method picks a unit bucket and looks up
 * its string resource in the map held by the chosen TimeFormat. Those four unit maps are filled
 * once by the static initializer from parallel arrays, and every call reads the same map objects.
 */
package app.prefs;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.model.JsonArrayWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * App specific utilities
 */
public class AppUtils {

  /**
   * Chooses how formatRelativeTimeCore renders a duration. Each constant holds one of the shared
   * unit maps, keyed by unit length in millis and mapping to a string or plurals resource id.
   * SYMBOL_WITH_SPACE and SYMBOL hold the same map and differ only in whether a space separates
   * count and unit. LONG and NO_AGO go through quantity strings, and only LONG appends the ago
   * word.
   */
  public enum TimeFormat {
    SYMBOL_WITH_SPACE(getLongUnitMap()),
    SYMBOL(getLongUnitMap()),
    SHORT(getShortUnitMap()),
    LONG(getPluralUnitMap()),
    NO_AGO(getInfinitivePluralUnitMap());

    /**
     * This is the live map from AppUtils, not a copy; the getters return it as a raw type, so this
     * field relies on it holding Long keys and Integer resource ids.
     */
    public final Map<Long, Integer> unitMap;

    TimeFormat(Map<Long, Integer> unitMap) {
      this.unitMap = unitMap;
    }

    public Map<Long, Integer> getUnitMap() {
      return unitMap;
    }
  }

  private static final long ONE_SEC_MILLIS = 1000;
  private static final long ONE_MIN_MILLIS = ONE_SEC_MILLIS * 60;
  private static final long ONE_HOUR_MILLIS = ONE_MIN_MILLIS * 60;
  private static final long ONE_DAY_MILLIS = ONE_HOUR_MILLIS * 24;
  private static final long ONE_WEEK_MILLIS = ONE_DAY_MILLIS * 7;
  /**
   * Months are a flat 30 days and years 365 days, so a 45-day difference divides down to 1 month
   * and 400 days to 1 year.
   */
  private static final long ONE_MONTH_MILLIS = ONE_DAY_MILLIS * 30;
  private static final long ONE_YEAR_MILLIS = ONE_DAY_MILLIS * 365;

  /**
   * Unit lengths in ascending order. Each resource array below must list its units in this same
   * order and have the same length, because the static initializer pairs them by index.
   */
  private static final long[] unitMillis = {ONE_SEC_MILLIS, ONE_MIN_MILLIS,
                                         ONE_HOUR_MILLIS, ONE_DAY_MILLIS,
                                         ONE_WEEK_MILLIS, ONE_MONTH_MILLIS,
                                         ONE_YEAR_MILLIS};

  private static final int[] pluralUnitIds = {R.plurals.secondPlurals, R.plurals.minutePlurals,
                                              R.plurals.hourPlurals, R.plurals.dayPlurals,
                                              R.plurals.weekPlurals, R.plurals.monthPlurals,
                                              R.plurals.yearPlurals};

  private static final int[] infinitivePluralUnitIds = {R.plurals.secondInfinitivePlurals, R.plurals.minuteInfinitivePlurals,
                                              R.plurals.hourInfinitivePlurals, R.plurals.dayInfinitivePlurals,
                                              R.plurals.weekInfinitivePlurals, R.plurals.monthInfinitivePlurals,
                                              R.plurals.yearInfinitivePlurals};

  private static final int[] shortUnitIds  = {R.string.secShorten, R.string.minutesShorten,
                                              R.string.hoursShorten, R.string.daysShorten,
                                              R.string.weeksShorten, R.string.monthsShorten,
                                              R.string.yearsShorten};

  private static final int[] longUnitIds  = {R.string.seconds_1, R.string.minutes_1, R.string.hours_1,
                                             R.string.days_1, R.string.weeks_1, R.string.months_1,
                                             R.string.years_1};

  /**
   * Filled once by the static initializer; the TimeFormat constants keep references to these same
   * map objects.
   */
  private static final Map<Long, Integer> longUnitByMillis = new HashMap<>(unitMillis.length);
  private static final Map<Long, Integer> shortUnitByMillis  = new HashMap<>(unitMillis.length);
  private static final Map<Long, Integer> pluralUnitByMillis = new HashMap<>(unitMillis.length);
  private static final Map<Long, Integer> infinitivePluralByMillis = new HashMap<>(unitMillis.length);

  static {
    // i walks unitMillis and j the resource arrays, and both advance together, so entry k of every
    // resource array ends up keyed by unitMillis[k].
    for (int i = 0, length = unitMillis.length, j = 0; i < length; i++) {
      long millis = unitMillis[i];
      longUnitByMillis.put(millis, longUnitIds[j]);
      shortUnitByMillis.put(millis, shortUnitIds[j]);
      pluralUnitByMillis.put(millis, pluralUnitIds[j]);
      infinitivePluralByMillis.put(millis, infinitivePluralUnitIds[j]);
      ++j;
    }
  }

  /**
   * Abbreviates counts: under 1000 the plain number, below a million thousands with one optional
   * decimal and K, otherwise millions with M. Rounding is half up in US format, so the decimal
   * mark is a dot. For example 1000 gives 1K, 1250 gives 1.3K and 2500000 gives 2.5M.
   */
  public static String formatCount(long count) {
    NumberFormat format = DecimalFormat.getNumberInstance(Locale.US);
    DecimalFormat decimalFormat = (DecimalFormat)format;
    decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    // Negative counts also take this branch and print unchanged.
    if (count < 1000) {
      return String.valueOf(count);
    }
    else if (count < 1000000) {
      decimalFormat.applyPattern("##.#K");
      return decimalFormat.format(count / 1000.0);
    }
    else {
      decimalFormat.applyPattern("##.#M");
      return decimalFormat.format(count / 1000000.0);
    }
  }


  /**
   * Shows whole megabytes, or whole gigabytes once the total is strictly above 1 GiB, truncating
   * rather than rounding. Exactly 1073741824 bytes gives 1024 with the mb string, and 1610612736
   * bytes gives 1 with the gb string. A null context drops the unit and leaves a trailing space.
   */
  public static String formatBytes(long totalBytes, Context context) {
    boolean useGb = totalBytes > 1024 * 1024 * 1024;
    long multiplier = 1024 * 1024;
    if (useGb) {
      multiplier *= 1024;
    }
    String suffix = context == null ? "" : context.getString(useGb ? R.string.gb : R.string.mb);
    return String.valueOf(totalBytes / multiplier) + " " + suffix;
  }

  /**
   * colorPressed and color are color resource ids resolved here. Unpressed states use color
   * whether enabled or not, and only pressed plus enabled uses colorPressed. The states and colors
   * arrays must match index by index.
   */
  public static ColorStateList buildColorStateList(Context context, int colorPressed, int color) {
    int[][] states = new int[][]{
        new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled},
        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_enabled},
        new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}
    };
    int N = states.length;
    int[] colors = new int[N];
    Resources resources = context.getResources();
    colors[0] = resources.getColor(color);
    colors[1] = resources.getColor(color);
    colors[2] = resources.getColor(colorPressed);

    return new ColorStateList(states, colors);
  }

  /**
   * The core method to produce relative time formats that gets called from differently configured
   * public methods
   */
  private static String formatRelativeTimeCore(Context context,  long timestampFrom, long timestampTo, TimeFormat format) {
    if (context == null) {
      return "";
    }
    Resources res = context.getResources();
    // The absolute difference makes past and future timestamps read the same way. The branches
    // pick the largest unit not exceeding it and divide down with truncation, so 90 minutes
    // becomes 1 hour and 13 days becomes 1 week.
    long diff = Math.abs(timestampTo - timestampFrom);
    long millisTaken;
    int  timeUnitStringId;
    if (diff < ONE_MIN_MILLIS) { //Seconds
      millisTaken = diff / ONE_SEC_MILLIS;
      // Less than one second truncates to zero and returns the now string instead of a count and
      // unit.
      if (millisTaken == 0) {
        return context.getString(R.string.now);
      }
      // Every unit length is a key in each of the four maps, so the unboxed lookup here and in the
      // branches below always finds a resource id.
      timeUnitStringId = format.getUnitMap().get(ONE_SEC_MILLIS);
    }
    else if (diff < ONE_HOUR_MILLIS) { // Minutes
      millisTaken = diff / ONE_MIN_MILLIS;
      timeUnitStringId = format.getUnitMap().get(ONE_MIN_MILLIS);
    }
    else if (diff < ONE_DAY_MILLIS) { // Hours
      millisTaken = diff / ONE_HOUR_MILLIS;
      timeUnitStringId = format.getUnitMap().get(ONE_HOUR_MILLIS);
    }
    else if (diff < ONE_WEEK_MILLIS) { // Days
      millisTaken = diff / ONE_DAY_MILLIS;
      timeUnitStringId = format.getUnitMap().get(ONE_DAY_MILLIS);
    }
    else if (diff < ONE_MONTH_MILLIS) { // Weeks
      millisTaken = diff / ONE_WEEK_MILLIS;
      timeUnitStringId = format.getUnitMap().get(ONE_WEEK_MILLIS);
    }
    else if (diff < ONE_YEAR_MILLIS) { // Months
      millisTaken = diff / ONE_MONTH_MILLIS;
      timeUnitStringId = format.getUnitMap().get(ONE_MONTH_MILLIS);
    }
    else { // Years
      millisTaken = diff / ONE_YEAR_MILLIS;
      timeUnitStringId = format.getUnitMap().get(ONE_YEAR_MILLIS);
    }
    StringBuilder timeStringBuilder = new StringBuilder();
    // LONG and NO_AGO resolve plurals resources, passing the count both as the quantity and as the
    // format argument. For example, 3 hours in LONG gives the hour plural for 3, a space and the
    // ago string.
    if (format == TimeFormat.LONG || format == TimeFormat.NO_AGO) {
      timeStringBuilder.append(context.getResources().getQuantityString(timeUnitStringId, (int)millisTaken, millisTaken));
      if (format == TimeFormat.LONG) {
        timeStringBuilder.append(' ');
        timeStringBuilder.append(context.getString(R.string.ago));
      }
    }
    else {
      // The other formats print the count and then a plain string resource. Only SYMBOL omits the
      // space, so 5 minutes becomes 5 followed directly by the unit string; SHORT and
      // SYMBOL_WITH_SPACE put a space between them.
      timeStringBuilder.append(millisTaken);
      if (format != TimeFormat.SYMBOL) {
        timeStringBuilder.append(' ');
      }
      timeStringBuilder.append(res.getString(timeUnitStringId));
    }
    return timeStringBuilder.toString();

  }

  /**
   * Parses the decimal-seconds timestamp and returns true once now is at least 1460 hours (24
   * times 60 plus 20) past it. A missing or unparseable timestamp parses to 0, so it counts as
   * expired.
   */
  public static boolean isExpired(String timestamp, Context context) {
    long nowMillis = System.currentTimeMillis();
    long createdAt = parseTimestamp(timestamp);
    long hours2months = TimeUnit.HOURS.toMillis(24L * 60L + 20L);
    createdAt += hours2months;
    return nowMillis >= createdAt;
  }
  /**
   * Concatenates each element's string with no separator; an empty array yields an empty string.
   */
  public static String joinJsonArray(JsonArrayWrapper jsonArray) throws JSONException {
    StringBuilder buffer = new StringBuilder();
    for (int i = 0, length = jsonArray.length(); i < length; i++) {
      String string = jsonArray.getString(i);
      buffer.append(string);
    }
    return buffer.toString();
  }

  /**
   * Boxes each value in order; a null array stays null and an empty array gives an empty list.
   */
  public static List<Long> toLongList(long[] array) {
    if (array == null) {
      return null;
    }
    List<Long> longList = new ArrayList<>();
    for (long longVal : array) {
      longList.add(longVal);
    }
    return longList;
  }

  /**
   * Returns the magnitude of value as a rounded percentage of maxValue, ignoring both signs, and 0
   * when maxValue is 0. For example, 25 of 200 is 2500 / 200 = 12.5, which rounds to 13; values
   * above maxValue give results over 100.
   */
  public static int percentOf(long value, long maxValue) {
    if (maxValue == 0) {
      return 0;
    }
    long absValue = Math.abs(value * 100);
    long maxValueAbs = Math.abs(maxValue);

    return Math.round(absValue / (float) maxValueAbs);
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
    // Removing a listener from an observer that is no longer alive throws, hence the isAlive
    // check; a null view or listener makes this a no-op. The older removal method is used only
    // below API 16.
    if (view != null && view.getViewTreeObserver().isAlive() && listener != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
      } else {
        view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
      }
    }

  }

  @TargetApi(Build.VERSION_CODES.M)
  public static int getColorCompat(Context context, int colorResId) {
    // A null context yields black rather than failing. Otherwise colorResId is resolved through
    // Context.getColor on API 23 and later, and through Resources before that.
    if (context == null) {
      return Color.BLACK;
    }
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColor(colorResId) : context.getResources().getColor(colorResId);
  }

  public static void tintDrawable(Context context, Drawable drawable, int colorResId) {
    if (drawable == null || context == null) {
      return;
    }
    // Multiplies the drawable's colors by the resolved color, changing this drawable object in
    // place; a null drawable or context leaves it untouched.
    drawable.setColorFilter(new PorterDuffColorFilter(getColorCompat(context, colorResId), PorterDuff.Mode.MULTIPLY));
  }

  public static void setDurationText(TextView duration, long seconds) {
    if (duration == null) {
      return;
    }
    // Only minutes and seconds are shown, so durations of an hour or more wrap: 3725 seconds
    // displays as 02:05.
    SimpleDateFormat format = new SimpleDateFormat("mm:ss");
    // A duration, not a wall-clock time: the device time zone must not shift it
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    duration.setText(format.format(new Date(seconds * 1000)));
  }

  public static void setTextColorRes(TextView target, int resId) {
    // Resolves the color through the view's own context, so target must not be null.
    target.setTextColor(getColorCompat(target.getContext(), resId));
  }

  @SuppressWarnings("deprecation")
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static Drawable getDrawableCompat(Context context, int resId) {
    // Passes a null theme on API 21 and later, and falls back to the one-argument call before
    // that.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? context.getResources().getDrawable(resId, null) :
        context.getResources().getDrawable(resId);
  }

  public static StateListDrawable createStateListDrawable(Context context, int resId, int pressedColor, int backgroundColor) {
    StateListDrawable stateListDrawable = new StateListDrawable();
    Drawable enabledDrawable = context.getResources().getDrawable(resId);
    // The pressed copy is mutated before tinting, so its color filter does not carry over to other
    // drawables loaded from the same resource, including enabledDrawable.
    Drawable pressedDrawable = context.getResources().getDrawable(resId).mutate();

    tintDrawable(context, enabledDrawable, backgroundColor);
    tintDrawable(context, pressedDrawable, pressedColor);

    // States are matched in the order added. As in buildColorStateList, unpressed uses the
    // background tint whether enabled or not, and only pressed plus enabled shows the pressed
    // tint.
    stateListDrawable.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}, enabledDrawable);
    stateListDrawable.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_enabled}, enabledDrawable);
    stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);

    return stateListDrawable;
  }

  public static void simulateTap(final EditText target) {
    // Waits 200 ms, then sends a down and an up event at the view's local origin. Each event is
    // recycled right after dispatch, since obtained events come from a shared pool.
    target.postDelayed(new Runnable() {
      @Override
      public void run() {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();

        MotionEvent evDown = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
        target.dispatchTouchEvent(evDown);
        evDown.recycle();

        MotionEvent evUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
        target.dispatchTouchEvent(evUp);
        evUp.recycle();
      }
    }, 200);
  }

  public static long currentTimeSeconds() {
    return System.currentTimeMillis() / 1000;
  }

  /**
   * A null, non-numeric or out-of-range string returns defValue instead of throwing.
   */
  public static long parseLongOrDefault(String longStr, long defValue) {
    try {
      return Long.parseLong(longStr);
    } catch (NumberFormatException e) {
      return defValue;
    }
  }

  public static void showTrickNotFound(Context context) {
    if (context != null) {
      Toast.makeText(context, R.string.trickNotFoud, Toast.LENGTH_SHORT).show();
    }
  }

  public static int parseIntOrZero(String intStr) {
    return parseIntOrDefault(intStr, 0);
  }

  /**
   * Same fallback as parseLongOrDefault: null, non-numeric or out-of-int-range input yields
   * defValue.
   */
  public static int parseIntOrDefault(String intStr, int defValue) {
    try {
      return Integer.parseInt(intStr);
    } catch (NumberFormatException e) {
      return defValue;
    }
  }
  /**
   * Adds the rule and, on API 17+, also its start/end counterpart for left/right rules.
   */
  public static void addRelativeRule(int rule,
                                     RelativeLayout.LayoutParams layoutParams,
                                     int verb) {
    layoutParams.addRule(rule, verb);
    // Only the four left/right rules get a start/end twin; any other rule is added once, as given.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      if (rule == RelativeLayout.ALIGN_PARENT_RIGHT) {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, verb);
      }
      else if (rule == RelativeLayout.ALIGN_PARENT_LEFT) {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, verb);
      }
      else if (rule == RelativeLayout.LEFT_OF) {
        layoutParams.addRule(RelativeLayout.START_OF, verb);
      }
      else if (rule == RelativeLayout.RIGHT_OF) {
        layoutParams.addRule(RelativeLayout.END_OF, verb);
      }
    }
  }

  /**
   * Reads a year-month-day string and reformats it with the profileDateFormat pattern in the app
   * locale, appending the yearOrNothing string. Null input, or a string that does not parse,
   * returns an empty string.
   */
  public static String formatProfileDate(String backendFormattedDate, Context context) {
    if (backendFormattedDate == null) {
      return "";
    }
    SimpleDateFormat backendFormat = new SimpleDateFormat("yyyy-MM-dd");
    try {
      Date date = backendFormat.parse(backendFormattedDate);
      SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.profileDateFormat), getAppLocale(context));
      return format.format(date) + context.getString(R.string.yearOrNothing);
    } catch (ParseException e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * Unboxes in the collection's iteration order, so every element must be non-null; a null
   * collection gives null.
   */
  public static long[] toLongArray(Collection<Long> collection) {
    if (collection == null) {
      return null;
    }
    long[] longArray = new long[collection.size()];
    int counter = 0;
    for (Long l : collection) {
      longArray[counter++] = l;
    }
    return longArray;
  }

  /**
   * Copies the whole input into toFile, creating or truncating it. It then closes the output
   * stream, closes the input stream and returns toFile.
   */
  public static File copyToFile(InputStream fromStream, File toFile) throws IOException {
    FileOutputStream stream = new FileOutputStream(toFile);
    copyStream(fromStream, stream);
    stream.close();
    if (fromStream != null) {
      fromStream.close();
    }
    return toFile;
  }

  private static void copyStream(InputStream in, OutputStream out) throws IOException {
    // Reads in 1 KB chunks until read reports end of stream, writing only the bytes actually read
    // each time.
    byte[] buf = new byte[1024];
    int bytesRead;
    while ((bytesRead = in.read(buf)) != -1) {
      out.write(buf, 0, bytesRead);
    }
  }

  public static void copyToClipboard(String text) {
    // Uses the application instance, so callers need no Context; the long toast confirms the copy.
    Context context = RidersApplication.getInstance();
    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("text/plain", text);
    clipboardManager.setPrimaryClip(clip);
    Toast.makeText(context, context.getString(R.string.copiedToClipboard), Toast.LENGTH_LONG).show();
  }

  public static Locale getAppLocale(Context context) {
    // Only the language value ru maps to a Russian locale; every other value falls back to US.
    return AppPrefs.getAppLanguage(context).equals("ru") ? new Locale("ru") : Locale.US;
  }

  public static ScreenSize getScreenSize(Context context) {
    // Pixel width and height from the current display metrics.
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
  }

  public static long getFreeMemory() {
    // Free bytes within the current VM heap as reported by Runtime, not free device memory.
    return Runtime.getRuntime().freeMemory();
  }

  /**
   * Converts a decimal string of seconds into epoch millis; null or unparseable input gives 0.
   */
  public static long parseTimestamp(String timestamp) {
    if (timestamp == null) {
      return 0;
    }
    double secs;
    try {
      secs = Double.parseDouble(timestamp);
    }
    catch (NumberFormatException nfe) {
      return 0;
    }
    // With a US locale, formatting a finite value to six decimals gives a dot followed by six
    // digits, which the substrings below rely on. For example, 1500000000.1234567 formats as
    // 1500000000.123457 and yields 1500000000 * 1000 + 123 = 1500000000123; digits after the third
    // decimal are dropped.
    String secsStr = formatSixDecimals(secs);
    int dotPos = secsStr.indexOf('.');
    String seconds = secsStr.substring(0, dotPos);
    String millis = secsStr.substring(dotPos + 1, dotPos + 4);
    return Long.parseLong(seconds) * 1000 + Long.parseLong(millis);
  }

  private static String formatSixDecimals(double value) {
    return String.format(Locale.US, "%1$.6f", value);
  }

  /**
   * Each formatRelativeTime* variant measures from the parsed timestamp to the current time. This
   * one and formatRelativeTimeShort both use SYMBOL: the count followed directly by the unit
   * string.
   */
  public static CharSequence formatRelativeTimeWithSymbol(String timestamp, Context context) {
    return formatRelativeTimeCore(context, parseTimestamp(timestamp), System.currentTimeMillis(), TimeFormat.SYMBOL);
  }

  public static String formatRelativeTimeShort(String timestamp, Context context) {
    return formatRelativeTimeCore(context, parseTimestamp(timestamp), System.currentTimeMillis(), TimeFormat.SYMBOL);
  }

  /**
   * LONG adds the ago word; NO_AGO below gives the same plural text without it.
   */
  public static String formatRelativeTimeLong(String timestamp, Context context) {
    return formatRelativeTimeCore(context, parseTimestamp(timestamp), System.currentTimeMillis(), TimeFormat.LONG);
  }

  public static String formatRelativeTimeNoAgo(String timestamp, Context context) {
    return formatRelativeTimeCore(context, parseTimestamp(timestamp), System.currentTimeMillis(), TimeFormat.NO_AGO);
  }

  /**
   * Formats the instant as a calendar date with the profile pattern in the device time zone. A
   * missing timestamp parses to 0, so it shows the epoch instant.
   */
  public static String formatTimestampDate(String timestamp, Context context) {
    Date date = new Date(parseTimestamp(timestamp));
    SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.profileDateFormat), AppUtils.getAppLocale(context));
    return format.format(date) + context.getString(R.string.yearOrNothing);
  }

  /**
   * Returns the live map rather than a copy, as a raw type; TimeFormat stores it as Map<Long,
   * Integer>.
   */
  static Map getPluralUnitMap() {
    return pluralUnitByMillis;
  }

  static Map getInfinitivePluralUnitMap() {
    return infinitivePluralByMillis;
  }

  static Map getShortUnitMap() {
    return shortUnitByMillis;
  }

  static Map getLongUnitMap() {
    return longUnitByMillis;
  }

  /**
   * Immutable pair of pixel width and height returned by getScreenSize.
   */
  public static class ScreenSize {

    public final int width;
    public final int height;

    public ScreenSize(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }
}
