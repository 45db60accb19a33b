package daltara.max.appollution.utils;

import daltara.max.appollution.ApplicationMy;
import daltara.max.appollution.R;

/**
 * Texts in the user's language.
 */
public class LanguageUtils {

    /**
     * A time base in minutes as the user reads it: "30 min", "8 h", "1 d"; "" without one.
     */
    public static String timeBaseFriendlyString(Integer minutes) {
        if (minutes == null) {
            return "";
        }
        if (minutes > 0 && minutes % 1440 == 0) {
            return ApplicationMy.getAppContext().getString(R.string.timebase_days, minutes / 1440);
        }
        if (minutes > 0 && minutes % 60 == 0) {
            return ApplicationMy.getAppContext().getString(R.string.timebase_hours, minutes / 60);
        }
        return ApplicationMy.getAppContext().getString(R.string.timebase_minutes, minutes);
    }
}
