/*
 * Collects stateless static helpers used across the app: turning ISO-8601 UTC timestamps of the
 * kind JavaScript produces into display strings, ages and time gaps, formatting a height by
 * locale, scaling text and choosing images for the screen shape, recoloring a NumberPicker and
 * showing a dialog. Nothing is kept between calls; the screen-dependent helpers read the system
 * display metrics each time, and adjust_textsize relies on is_widescreen for its character budget.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evvenex.dating.GlobalVar;
import com.evvenex.dating.R;
import com.evvenex.dating.chat.Month;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class Helpers {

    /**
     * Returns the path of the app's private internal files directory; LoginResults builds its
     * picture file names under it.
     */
    public static String fileDir(Context context) {
        ContextWrapper cw = new ContextWrapper(context);
        File dir = cw.getFilesDir();
        return dir.toString();
    }

    // Convert date from javascript to string
    public static String jsdateToString(String strdate) {
        String res;
        // Needs at least 11 characters because it reads fixed positions of a yyyy-MM-dd prefix:
        // year at 0-4, month at 5-7, day at 8-10; anything shorter or null yields the placeholder.
        if (strdate != null && strdate.length() >= 11) {
            String day = strdate.substring(8, 10);
            String year = strdate.substring(0, 4);
            String month;
            try {
                // The month digits are one-based, so subtracting one gives the zero-based index
                // passed to Month.getMonthName; non-numeric digits or any exception there fall
                // back to "Jan".
                month = Month.getMonthName(Integer.valueOf(strdate.substring(5, 7)) - 1);
            } catch (Exception e) {
                month = "Jan";
            }
            // Produces day, short month name and year separated by spaces, keeping the day's
            // leading zero.
            res = day + " " + month + " " + year;
        } else {
            res = "??-???-????";
        }
        return res;
    }

    // convert UTC time string to local time string
    public static String getLocalTimeFromUTC(String date_string, boolean twentyFourHoursClock, String datetime24, String datetime12) {
        // The pattern matches the UTC form with milliseconds and a literal Z; setting the UTC zone
        // makes the parsed Date the correct instant.
        SimpleDateFormat sourceTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sourceTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parsed = null;
        try {
            parsed = sourceTime.parse(date_string);
        } catch (ParseException ignored) {
            // A date in another form gets no label.
            return "";
        }
        SimpleDateFormat dest;
        if (twentyFourHoursClock) {
            dest = new SimpleDateFormat(datetime24, Locale.US);
        } else {
            dest = new SimpleDateFormat(datetime12, Locale.US);
        }
        // Formats that instant with the caller's 24- or 12-hour pattern in the device's current
        // time zone.
        dest.setTimeZone(TimeZone.getDefault());
        return dest.format(parsed);
    }

    public static boolean isTimeDifference(String time1, String time2, int minute) {
        // Both strings are parsed with the same zone, so the zone cancels out in the difference.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        long d1, d2;
        try {
            Date date = sdf.parse(time1);
            d1 = date.getTime();
            date = sdf.parse(time2);
            d2 = date.getTime();
        } catch (ParseException ignored) {
            return false;
        }
        // The difference is time1 minus time2 in whole seconds, so the result is true only when
        // time1 is at least minute minutes later: 3 minutes later with minute 2 gives 180 >= 120,
        // while a time1 earlier than time2 gives a negative value and false.
        long ts = (d1 - d2) / (1000);
        return (ts >= (minute * 60));
    }

    // Shorten text to the given length and mark it with ".."
    public static String ShortText(String text, int len) {
        // Null and text no longer than len are returned unchanged; longer text keeps exactly len
        // characters plus "..", so a 10-character text with len 4 comes back as 6 characters.
        if (text != null && text.length() > len) {
            return text.substring(0, len) + "..";
        } else return text;
    }

    // Show an info dialog
    public static void info_window(Activity activity, String title, String text) {
        DialogCustom dlg = new DialogCustom(activity, title, text, null);
        dlg.show();
    }

    // Adjust text size to fit the height of the text field
    public static void adjust_textsize(Context context, TextView tv, String text) {

        // Dividing the pixel size by the density gives dp, because the size is set back in DIP
        // units.
        float scale = context.getResources().getDisplayMetrics().density;
        int sup = 0;
        int len = tv.getText().length();
        float font = tv.getTextSize() / scale;
        int i;
        if (len > 0) {
            // Each pair of consecutive newlines in text counts as 25 extra characters, accounting
            // for the space a blank line takes.
            for (i = 1; i < len; i++) {
                if ( text.charAt(i-1) == '\n' && text.charAt(i) == '\n' ) sup += 25;
            }
        }
        len += sup;
        // The budget is 220 characters on a tall screen and 180 otherwise; above it the font
        // shrinks in proportion, so 300 effective characters with budget 180 gives 0.6 of the
        // size, and text within budget keeps its size.
        i = is_widescreen() ? 220 : 180;
        if ( len > i ) font = font * i / len;

        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font);

    }

    // Get formated user height
    public static String get_height(int height_i) {
        String delimiter1;
        String delimiter2;
        String digi = "";
        int koef;
        int val;
        float height = height_i;
        Locale currentLocale = Locale.getDefault();
        // The US locale gets feet and inches, all others meters with a comma.
        if (currentLocale.getCountry().equals("US")) {
            delimiter1 = "'";
            delimiter2 = "\"";
            // Input 1750 gives 1755 / 25.4 = 69 whole units, printed via division and remainder by
            // 12 as 5'9".
            koef = (int) ((height + 5) / 25.4f);
            val = 12;
        } else {
            delimiter1 = ",";
            delimiter2 = "m";
            // The +5 makes the division round to the nearest unit: 1750 gives 175, printed as
            // 1,75m.
            koef = (int) ((height + 5) / 10f);
            val = 100;
            // Pads a remainder below 10, so 1050 gives 105 and prints 1,05m rather than 1,5m.
            if (koef % val < 10) digi = "0";
        }
        return Integer.toString(koef / val) + delimiter1 + digi + Integer.toString(koef % val) + delimiter2;
    }

    // Get user age from date of birth in js format
    public static int get_age(String js_date2) {
        GregorianCalendar calendar1 = new GregorianCalendar();
        int y1 = calendar1.get(Calendar.YEAR);
        int m1 = calendar1.get(Calendar.MONTH);
        int d1 = calendar1.get(Calendar.DAY_OF_MONTH);

        // If parsing fails, date2 stays at the current time and the age comes out as 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        Date date2 = calendar1.getTime();
        try {
            date2 = sdf.parse(js_date2);
        } catch (ParseException ignored) {
        }
        calendar1.setTime(date2);
        int y2 = calendar1.get(Calendar.YEAR);
        int m2 = calendar1.get(Calendar.MONTH);
        int d2 = calendar1.get(Calendar.DAY_OF_MONTH);

        // Subtracts a year when this year's birthday has not yet come, either in a later month or
        // later in the current month.
        int d_age = y1 - y2;
        if (m1 < m2) d_age -= 1;
        if ((m1 == m2) && (d1 < d2)) d_age -= 1;

        return d_age;
    }

    // Is user screen wide (for example 1:1.5)
    public static boolean is_widescreen() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // True when width is less than 0.66 of height, i.e. narrower than 2:3; 1080x1920 gives
        // 0.5625 and counts as wide, 720x1080 gives about 0.667 and does not.
        return ((float) dm.widthPixels / (float) dm.heightPixels) < 0.66f;
    }

    // Change color of number picker
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    // Reads NumberPicker's private mSelectorWheelPaint by reflection, since the
                    // values drawn on the wheel use that Paint while the EditText child shows the
                    // current value; both get the same color.
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    Paint p = (Paint) selectorWheelPaintField.get(numberPicker);
                    p.setColor(color);
                    ((EditText) child).setTextColor(color);
                    numberPicker.invalidate();
                    // Returns at the first EditText child once recoloring succeeds; reflection
                    // errors are swallowed and later children are tried, so false means no
                    // EditText or every attempt failed.
                    return true;
                } catch (NoSuchFieldException e) {

                } catch (IllegalAccessException e) {

                } catch (IllegalArgumentException e) {

                }
            }
        }
        return false;
    }

    // Pick placeholder image by gender preference (1 - female, 2 - random)
    public static int getPlaceholderImage(int gender_pref_i) {
        // Any preference other than female or mixed keeps the default placeholder; mixed picks the
        // female one with probability one half from a fresh Random.
        int res = R.drawable.user_tile_placeholder;
        switch (gender_pref_i) {
            case GlobalVar.GENDER_PREF_FEMALE:
                res = R.drawable.user_tile_placeholder_female;
                break;
            case GlobalVar.GENDER_PREF_MIXED:
                Random randomGenerator = new Random();
                int randomInt = randomGenerator.nextInt(2);
                if (randomInt != 0) res = R.drawable.user_tile_placeholder_female;
                break;
        }
        return res;
    }

    // select intro picture depending on screen size
    public static String intro_extension() {
        String imgext = "_a";
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int x = dm.widthPixels;
        // Usable height leaves out 87 dp; the height-to-width ratio then selects _a at 1.44 or
        // more, _b from 1.15 up to 1.44 and _c below 1.15, so 1080x1920 at density 3 gives
        // 1659/1080, about 1.54, and _a.
        int y = dm.heightPixels - (int) (87 * dm.density);
        float dif = (float) y / (float) x;
        if (dif < 1.44f) imgext = "_b";
        if (dif < 1.15f) imgext = "_c";
        return imgext;
    }
}
