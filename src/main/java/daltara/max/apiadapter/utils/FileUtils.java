package daltara.max.apiadapter.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads bundled JSON assets: the asset of a name is the file "name.json".
 */
public class FileUtils {

    /**
     * Returns the asset's text, or null when it cannot be read.
     */
    public static String getAssetJsonData(Context context, String name) {
        try (InputStream is = context.getAssets().open(name + ".json")) {
            byte[] buffer = new byte[is.available()];
            int read = 0;
            while (read < buffer.length) {
                read += is.read(buffer, read, buffer.length - read);
            }
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e(name + ".json: " + e);
            return null;
        }
    }
}
