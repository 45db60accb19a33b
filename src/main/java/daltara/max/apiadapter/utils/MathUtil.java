package daltara.max.apiadapter.utils;

/**
 * Number helpers for showing values: whole numbers print without a fraction.
 */
public class MathUtil {

    public static boolean isInteger(float value) {
        return !Float.isInfinite(value) && value == Math.floor(value);
    }

    /**
     * "12" for 12.0, "12.5" for 12.5.
     */
    public static String getValueStringRepresentationWithCheckIntOrFloat(float value) {
        return isInteger(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
