package icon.image.app.bitmap.drawable.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for an outside icon library (no registry serves it): draws an oversized app icon into
 * a bitmap of launcher-icon size.
 */
public class IconBitmapUtils {

    public static Bitmap drawableToBitmap(Drawable drawable, Context context) {
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }
}
