/*
 * Runs the shared MStarPackageTest checks for the "1404" camera with larger album clips and adds
 * two cases of its own. In the first, the camera sends UDP datagrams, and the app's recording flag
 * and the static DeviceKit.settings.isMultCam must change to match. In the second, the test opens
 * the settings screen and taps the QR row. It then reads both QR images in the resulting popup
 * back to text with ZXing and compares them with the camera's IMEI and ICCID settings.
 */
package com.quarero.app.dr.mstar_oli;

import static com.quarero.app.dr.mstar.StandInCameraRule.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quarero.app.dr.mstar.MStarPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;
import com.quarero.app.dr.mstar_oli.device.DeviceKit;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OliTest extends MStarPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.mstar("1404");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    /** The album leaves out clips under 1 MiB. */
    @Override
    protected int clipSize() {
        // 1,100,000 bytes is above 1 MiB (1,048,576 bytes), so clips of this size are kept in the
        // album.
        return 1100000;
    }

    @Override
    protected String[] setting() {
        // The row shows 开, while the camera key stores ON.
        return new String[]{"镜像翻转", "开", "Camera.Menu.MirrorFlip", "ON"};
    }

    @Test
    public void theFactoryResetRowRestoresTheCamerasSettings() throws Exception {
        factoryResetRestoresTheCamerasSettings();
    }

    /** The camera's datagrams to port 49142: recording from its own button, then its rear camera unplugged. */
    @Test
    public void theCamerasUdpNoticesReachTheApp() throws Exception {
        camera.connect();
        assertFalse(DrHelper.get().isRecording());

        get("action=set&property=Video&value=recordon");
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isRecording(), 5000));
        // DeviceKit.settings is static, so the test first confirms multi-camera is on; the later
        // false can then only come from the datagram.
        assertTrue(DeviceKit.settings.isMultCam);
        // set_stream=f arrives as a datagram and must clear isMultCam within 5 seconds.
        camera.mstar.datagram("set_stream=f");
        assertTrue(StartApp.idleUntil(() -> !DeviceKit.settings.isMultCam, 5000));
    }

    @Test
    public void theQrCodeScreenShowsTheCamerasImeiAndIccid() throws Exception {
        Activity settings = camera.openSettings();

        tap(settings.findViewById(R.id.rl_qr_code));

        // The QR codes appear in a PopupWindow rather than in the activity, so the views are taken
        // from the application's most recent popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(camera.mstar.setting("Camera.Menu.IMEI"), decode(popup.findViewById(R.id.qrCode1)));
        assertEquals(camera.mstar.setting("Camera.Menu.ICCID"), decode(popup.findViewById(R.id.qrCode2)));
    }

    /**
     * Copies the ImageView's bitmap pixels row by row, with a stride equal to the width, into
     * ZXing as luminance, then binarizes and decodes the result. The drawable must be a
     * BitmapDrawable, or the cast throws. An unreadable code makes QRCodeReader throw, which fails
     * the test.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
