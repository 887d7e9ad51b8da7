/*
 * Robolectric tests of the signed-in user's profile screen. Each test signs in with its own phone
 * number, so the backend records of different tests stay apart. A test opens the profile through
 * the login/myInfo route, acts on a row, and follows the child screen with child and returnResult
 * from LoginSteps. It then compares the profile's text with the backend's user record, and often
 * with what a newly opened profile or a fresh sign-in shows.
 */
package com.quarero.app.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.quarero.app.main.login.common.CodeType;
import com.quarero.app.main.login.vehicle.VehicleSeriesActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.Md5Util;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.standin.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest extends LoginSteps {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call opens the profile again from the login/myInfo route, which lets a test read what a
     * newly opened screen shows.
     */
    private Activity profile() throws Exception {
        return open(Small.getIntentOfUri("login/myInfo", app));
    }

    /** Signs out on this phone and in again: what the profile shows then comes from the backend. */
    private void signInAgain(String phone) throws Exception {
        // Clearing the local user first means the profile can only show what the following sign-in
        // loads.
        UserManage.getInstance().clearUser();
        signIn(phone);
    }

    @Test
    public void aChangedNicknameIsKeptByTheBackend() throws Exception {
        signIn("13900000001");
        Activity profile = profile();

        clickRowOf(profile, R.id.tv_nickname);
        ChangeNickNameActivity change = child(profile);
        // The edit screen must start from the current nickname, 用户0001, before the new one is
        // typed.
        assertEquals("用户0001", text(change, R.id.nickname_edt));
        type(change, R.id.nickname_edt, "车友小王");
        click(change, R.id.process_btn);
        assertTrue(waitFor(change::isFinishing));
        // Delivers the finished child's result to the profile, which then refreshes the nickname
        // row.
        returnResult(profile, change);

        assertEquals("车友小王", text(profile, R.id.tv_nickname));
        assertEquals("车友小王", backendUser("13900000001").get("nickName"));
        signInAgain("13900000001");
        assertEquals("车友小王", text(profile(), R.id.tv_nickname));
    }

    @Test
    public void anAvatarFromTheGalleryIsCroppedUploadedAndKept() throws Exception {
        signIn("13900000002");
        Activity profile = profile();
        // Storage permission is granted before the picker opens, so the gallery choice can go
        // ahead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        clickRowOf(profile, R.id.iv_avatar);
        click(profile, R.id.picker_gallery);
        // The gallery request is taken from the shadow, so no real picker runs. Its action must be
        // ACTION_GET_CONTENT.
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        // Writes a real 80 by 60 red PNG to the cache, so the crop screen has an image it can
        // decode.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AvatarCropActivity crop = child(profile);
        // The image loads asynchronously, so confirming waits until the crop view has a drawable.
        assertTrue(waitFor(() -> ((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null));
        click(crop, R.id.confirm_btn);
        returnResult(profile, crop);

        assertTrue(waitFor(() -> app.getString(R.string.upload_photo_success).equals(toast())));
        Map<String, Object> upload = backend.table("uploads").get(0);
        // The expected logo URL is built from the local backend's default port and the key
        // recorded in the uploads table. The backend's user record, the local user and a fresh
        // sign-in must all hold it.
        String logo = "http://127.0.0.1:" + Backend.DEFAULT_PORT + "/qiniu/file/" + upload.get("key");
        assertEquals(logo, backendUser("13900000002").get("logoUrl"));
        assertEquals(logo, UserManage.getInstance().getUserLogo());
        signInAgain("13900000002");
        assertEquals(logo, UserManage.getInstance().getUserLogo());
    }

    @Test
    public void confirmingACropOfAPictureThatIsGoneLeavesTheCropOpen() throws Exception {
        signIn("13900000008");
        Activity profile = profile();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        clickRowOf(profile, R.id.iv_avatar);
        click(profile, R.id.picker_gallery);
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The file is never written, so the returned URI points at a picture that does not exist.
        File photo = new File(app.getCacheDir(), "deleted.png");
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AvatarCropActivity crop = child(profile);
        click(crop, R.id.confirm_btn);

        // Confirming with no loaded image must not finish the crop screen.
        assertFalse(crop.isFinishing());
    }

    @Test
    public void aPickedVehicleIsKeptByTheBackend() throws Exception {
        // Seeds the catalogue with the 奥迪 brand and its A4L series before the picker opens.
        catalogue(7, "奥迪", 71, "A4L");
        signIn("13900000003");
        Activity profile = profile();

        clickRowOf(profile, R.id.tv_brand);
        pickVehicle(profile, "奥迪", "A4L");

        // The row shows brand and series joined by " - ".
        assertEquals("奥迪 - A4L", text(profile, R.id.tv_brand));
        // The local user's series name is updated asynchronously, so the test waits for it before
        // reading the backend.
        assertTrue(waitFor(() -> "A4L".equals(UserManage.getInstance().getUser().vehicleSeriesName)));
        assertEquals("奥迪", backendUser("13900000003").get("vehicleBrandName"));
        assertEquals("A4L", backendUser("13900000003").get("vehicleSeriesName"));
        signInAgain("13900000003");
        assertEquals("奥迪 - A4L", text(profile(), R.id.tv_brand));
    }

    @Test
    public void theSeriesScreenOpenedAgainListsTheExtraRowOnce() throws Exception {
        catalogue(7, "奥迪", 71, "A4L");
        signIn("13900000009");
        Activity profile = profile();
        clickRowOf(profile, R.id.tv_brand);
        pickVehicle(profile, "奥迪", "A4L");

        Activity series = open(new Intent(app, VehicleSeriesActivity.class));
        // Opening the series screen again must list exactly two rows, the A4L series plus the
        // extra row, with the extra not added twice.
        assertEquals(2, ((ListView) series.findViewById(R.id.list_view)).getCount());
    }

    @Test
    public void aChangedIntroductionIsKeptByTheBackend() throws Exception {
        signIn("13900000004");
        Activity profile = profile();

        clickRowOf(profile, R.id.tv_introduction);
        ChangeIntroductionActivity change = child(profile);
        type(change, R.id.introduction_edt, "周末自驾");
        click(change, R.id.process_btn);
        assertTrue(waitFor(change::isFinishing));
        returnResult(profile, change);

        assertEquals("周末自驾", text(profile, R.id.tv_introduction));
        assertEquals("周末自驾", backendUser("13900000004").get("introduction"));
        // Read from a newly opened profile, without signing in again.
        assertEquals("周末自驾", text(profile(), R.id.tv_introduction));
    }

    @Test
    public void aNewPasswordIsSetWithACodeAndEndsTheSession() throws Exception {
        signIn("13900000005");
        Activity profile = profile();

        clickRowOf(profile, R.id.password_row_tv);
        // Confirms the prompt, which then leads to the verification screen for a PASSWORD code.
        clickDialog(R.id.tv_positive);
        VerificationActivity verification = child(profile);
        enterCode(verification, "13900000005", CodeType.PASSWORD);
        returnResult(profile, verification);
        ForgetPasswordActivity reset = child(profile);
        type(reset, R.id.password_edt, "newpass88");
        click(reset, R.id.process_btn);
        assertTrue(waitFor(reset::isFinishing));
        returnResult(profile, reset);

        // A password change must close the profile and sign the user out on the phone.
        assertTrue(waitFor(profile::isFinishing));
        assertFalse(UserManage.getInstance().isLogin());
        // The backend keeps the MD5 of the password, so the expected value is hashed the same way.
        assertEquals(Md5Util.stringToMD5("newpass88"), backendUser("13900000005").get("password"));
    }

    @Test
    public void signingOutEndsTheSessionOnTheBackend() throws Exception {
        signIn("13900000006");
        Activity profile = profile();

        click(profile, R.id.sign_out_btn);
        // In this dialog the negative-side button is the one that signs out.
        clickDialog(R.id.tv_negative);

        assertTrue(waitFor(profile::isFinishing));
        assertFalse(UserManage.getInstance().isLogin());
        // Signing out must also remove the session token on the backend, leaving user_tokens
        // empty.
        assertTrue(backend.table("user_tokens").isEmpty());
    }

    @Test
    public void theVipEndDateShowsOnlyForAVipAccount() throws Exception {
        signIn("13900000007");
        // A non-VIP account shows an empty VIP line.
        assertEquals("", text(profile(), R.id.tv_vip_info));

        long end = 1893456000000L;
        // Adds a VIP record for this user that ends at the fixed end time in milliseconds. A fresh
        // sign-in is needed for the profile to load it.
        backend.table("user_vips").add(Backend.map("userId", backendUser("13900000007").get("userId"),
                "vipInfo", Backend.map("vipInfoId", 1, "name", "年卡", "level", 1, "startTime", 0, "endTime", end), "vipRightInfo", null));
        signInAgain("13900000007");

        // The expected text uses the same TimaUtil.getVIPDate formatting followed by the 到期
        // suffix.
        assertEquals(TimaUtil.getVIPDate(end) + "到期", text(profile(), R.id.tv_vip_info));
    }
}
