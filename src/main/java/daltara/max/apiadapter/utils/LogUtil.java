package daltara.max.apiadapter.utils;

import android.util.Log;

/**
 * Logs under the tag of the calling class, with the calling method before the message.
 */
public class LogUtil {
    private static String caller() {
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        String className = element.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName();
    }

    public static void e(String message) {
        Log.e("Appollution", caller() + ": " + message);
    }

    public static void d(String message) {
        Log.d("Appollution", caller() + ": " + message);
    }

    public static void i(String message) {
        Log.i("Appollution", caller() + ": " + message);
    }
}
