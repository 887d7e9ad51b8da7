/*
 * Checks what the device tab opens after a camera code is added: the matching camera activity, an
 * update notice when no camera package handles the code, and the saving of an OEM QR code image.
 * openDeviceTabWith writes a single TACHOGRAPH mapping for the code, activates that code's plugin,
 * and then follows the app's launch intent, in that order. After each test the mappings are
 * emptied and SignInManager is reset, so the next test starts with no code.
 */
package com.quarero.app.main.sns2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManage;
import com.quarero.carnet.m.main.app.main.utils.MappingInfoUtils;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

/** The device tab as a new user meets it after adding a camera's code (what LoadDeviceActivity does). */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    private android.app.Activity openDeviceTabWith(String code) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As on a phone, starting an activity that no package declares fails.
        shadowOf(app).checkActivities(true);
        // A one-entry code book holding only the given code, as a TACHOGRAPH device.
        MappingInfo info = new MappingInfo();
        info.code = code;
        info.deviceType = "TACHOGRAPH";
        MappingInfoUtils.setMappings(app, Collections.singletonList(info), false);
        PluginManage.activePluginByCode(app, code);
        // Follows the app's launcher entry to wherever it leads; the tests compare the result with
        // the code's camera activity.
        return StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @After
    public void forgetTheCodeBook() {
        // Undoes what openDeviceTabWith stored, so no mapping or sign-in state carries into the
        // next test.
        MappingInfoUtils.setMappings(RuntimeEnvironment.getApplication(), Collections.emptyList(), false);
        SignInManager.unInit();
    }

    @Test
    public void theDeviceTabOpensTheCameraPackageOfTheAddedCode() throws Exception {
        // Code 1034 is expected to lead to the novatek package's DRActivity and to leave
        // DRApplication and DrHelper set to that code and package.
        assertEquals("com.quarero.app.dr.novatek.DRActivity", openDeviceTabWith("1034").getClass().getName());

        assertEquals("1034", DRApplication.code());
        assertEquals("com.quarero.app.dr.novatek", DrHelper.get().appID());
    }

    @Test
    public void aCodeWithNoCameraPackageShowsTheUpdateNotice() throws Exception {
        // No camera package is expected for 1999, so the notice must name that code in brackets.
        openDeviceTabWith("1999");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("APP需要更新才能使用该插件(1999)"));
    }

    @Test
    public void aLongPressOnTheOemQrCodeSavesItToThePhotos() throws Exception {
        android.app.Activity main = openDeviceTabWith("1059");
        View qr = main.findViewById(R.id.oem_qr_code);

        // A long press asks for confirmation first; nothing is saved until tv_positive is clicked.
        qr.performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_positive).performClick();

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ExampleApp/Images/OEM_QR_1059.jpg");
        // decodeFile returns null for a missing or unreadable file, so a positive width shows a
        // real image was saved.
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertTrue(bitmap.getWidth() > 0);
    }
}
