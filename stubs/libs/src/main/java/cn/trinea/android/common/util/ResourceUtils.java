// Stand-in for Trinea's android-common ResourceUtils (cn.trinea.android.common.util), not served by any registry: reads an asset as text.
package cn.trinea.android.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtils {

    /** The whole asset file as UTF-8 text, or null when it can't be read. */
    public static String geFileFromAssets(Context context, String fileName) {
        try (InputStream in = context.getResources().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
