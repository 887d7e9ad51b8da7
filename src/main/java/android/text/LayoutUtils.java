/*
 * Checks by reflection whether a CharSequence is an instance of the platform's nested
 * Layout$Ellipsizer class, looked up once when this class loads.
 */
package android.text;

import android.util.Log;

public class LayoutUtils {

    public static Class<?> ellipsizerClass;

    static {
        Log.e("LayoutUtils", " static");
        try {
            ellipsizerClass = Class.forName("android.text.Layout$Ellipsizer");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isEllipsizer(CharSequence line) {
        // The class lookup failed, so nothing can match and every line is reported as not
        // ellipsized.
        if (ellipsizerClass == null) {
            return false;
        }
        if (ellipsizerClass.isInstance(line)) {
            return true;
        }
        return false;
    }
}
