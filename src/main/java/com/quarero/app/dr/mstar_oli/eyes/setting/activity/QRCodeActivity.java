/*
 * Builds and shows a popup at the bottom of the screen with three codes: an image loaded over HTTP
 * from the device, and two QR bitmaps built locally from the IMEI and ICCID in DeviceKit.settings.
 * The PopupWindow subclass overrides showAtLocation and dismiss so that the host activity's window
 * is dimmed while the popup is open and restored when it closes, and the close button goes through
 * the same dismiss path.
 */
package com.quarero.app.dr.mstar_oli.eyes.setting.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.quarero.app.dr.mstar_oli.R;
import com.quarero.app.dr.mstar_oli.device.DeviceKit;
import com.quarero.app.dr.mstar_oli.device.beans.AllSettingsResponse;

public class QRCodeActivity {
    public static void showAddDevicePopWindow(Activity activity, View anchor) {
        View view = LayoutInflater.from(activity).inflate(R.layout.qr_code_popupwindow_mstar_oli, null);
        ImageView ivQRCode0 = view.findViewById(R.id.qrCode0);
        ImageView ivQRCode1 = view.findViewById(R.id.qrCode1);
        ImageView ivQRCode2 = view.findViewById(R.id.qrCode2);

        AllSettingsResponse settings = DeviceKit.settings;
        // The QR bitmap side is the first image view's layout width scaled by the system display
        // density, so a width of 100 at density 2.0 gives a 200-pixel bitmap; the same size is
        // used for both QR codes.
        int size = (int) (ivQRCode0.getLayoutParams().width * Resources.getSystem().getDisplayMetrics().density);
        // The first code is fetched from the device's HTTP address, and default_pic is shown if
        // loading fails.
        Glide.with(activity).load(DeviceKit.getHttpPrefix() + "/QR_small_routine.bmp").error(R.mipmap.default_pic).into(ivQRCode0);
        ivQRCode1.setImageBitmap(QRCodeUtil.createQRCodeBitmap(settings.imei, size, size));
        ivQRCode2.setImageBitmap(QRCodeUtil.createQRCodeBitmap(settings.iccid, size, size));

        // The final true makes the popup focusable.
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {
            @Override
            public void showAtLocation(View parent, int gravity, int x, int y) {
                // Changes to the window are skipped while the activity is finishing, but the popup
                // is still shown or dismissed either way.
                if (!activity.isFinishing()) {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // An alpha of 0.7 dims the whole activity behind the popup; dismiss resets it
                    // to 1.
                    lp.alpha = 0.7f;
                    activity.getWindow().setAttributes(lp);
                }
                super.showAtLocation(parent, gravity, x, y);
            }

            @Override
            public void dismiss() {
                if (!activity.isFinishing()) {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.alpha = 1f;
                    activity.getWindow().setAttributes(lp);
                }
                super.dismiss();
            }
        };
        window.setElevation(20f);
        window.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.pop_background_shape));

        View close = view.findViewById(R.id.close);
        // This calls the overridden dismiss, so closing by button also restores the activity's
        // alpha.
        close.setOnClickListener(v -> window.dismiss());
        window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
