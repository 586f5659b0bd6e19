/*
 * Reads a whole file from the app's bundled assets into a UTF-8 string. It returns "" when no
 * Context is given and null when opening or reading throws an IOException.
 */
package com.belnofen.core.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsUtil {

    public static String loadJSONFromAsset(Context context, String name) {
        if (context == null)
            return "";
        String json = null;
        try {
            InputStream is = context.getAssets().open(name);

            // The buffer is sized from available() and filled by a single read() call; r is the
            // number of bytes that call returned, and it is only logged.
            int size = is.available();
            byte[] buffer = new byte[size];

            int r = is.read(buffer);
            LogUtil.d(r + "");
            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
