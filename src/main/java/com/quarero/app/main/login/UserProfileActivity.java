/*
 * Shows and edits the signed-in user's profile: avatar, nickname, introduction, vehicle brand, VIP
 * expiry, password change and sign-out. onCreate fills the views from UserManage and UserManage2.
 * Each edit opens a child screen with startActivityForResult, and onActivityResult routes the
 * answer by its request code. An avatar change goes from camera or gallery to AvatarCropActivity,
 * is saved to the shared path file, and is then sent by upload and uploadApi. The network calls
 * share one loading dialog that is shown in onStart and hidden in onStop and in the result
 * callbacks.
 */
package com.quarero.app.main.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.hjq.permissions.XXPermissions;
import com.qiniu.android.http.ResponseInfo;
import com.quarero.app.dr.ark.R;
import com.quarero.app.main.login.common.CodeType;
import com.quarero.app.main.login.common.Constant;
import com.quarero.app.main.login.net.ApiCallback;
import com.quarero.app.main.login.net.ApiManager;
import com.quarero.app.main.login.net.entity.UploadItem;
import com.quarero.app.main.login.net.entity.Uploader;
import com.quarero.app.main.login.net.request.ReqLogoUrl;
import com.quarero.app.main.login.net.request.ReqLogout;
import com.quarero.app.main.login.net.request.ReqVehicleBrand;
import com.quarero.app.main.login.net.response.ResLogoUrl;
import com.quarero.app.main.login.net.response.ResUploadToken;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.app.main.login.utils.ApiErrorCodeChecker;
import com.quarero.app.main.login.utils.Utils;
import com.quarero.app.main.login.vehicle.VehiclePickerActivity;
import com.quarero.app.main.sns.view.GlideCircleTransform;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.user.UserManage2;
import com.quarero.carnet.util.permission.PermissionInterceptor;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.litepermissions.LitePermissions;
import com.quarero.lib.litepermissions.XXPermissionsNotice;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 用户修改资料
 */
public class UserProfileActivity extends BaseActivity {

    /**
     * Bound once in onCreate and reused afterwards. ivAvatar is filled by Glide both at start and
     * after a successful upload, and tvBrand is written only through updateBrandText.
     */
    private ImageView ivAvatar;
    private TextView tvPhoneNum;
    private TextView tvNickname;
    private TextView tvIntroduction;
    private TextView tvBrand;
    private TextView tvVipInfo;
    /**
     * The avatar source chooser. clickAvatar shows it once storage access is granted, and the
     * gallery, camera and dismiss handlers hide it again through showAvatarPicker.
     */
    private View avatarPicker;

    /**
     * All request codes are handled in one onActivityResult switch, so they must stay distinct.
     */
    private static final int CAMERA_CODE = 10;
    private static final int IMAGES_CODE = 11;
    private static final int CROP_CODE = 12;
    private static final int VEHICLE_CODE = 13;
    private static final int NICK_NAME_CODE = 14;
    private static final int INTRODUCTION_CODE = 15;
    /**
     * The pending vehicle choice. onCreate and the VEHICLE_CODE result fill these fields, then
     * updateBrandText and doVehicleBrandUpdate read them. onCreate never sets brandId, so it stays
     * 0 until the picker returns a value.
     */
    private String brandText;
    private String seriesText;
    private long brandId;
    private long seriesId;

    /**
     * Created on the first showLoading call and reused by every request, so the upload, logout and
     * vehicle calls all show and hide the same dialog.
     */
    private TimaLoadingDialog loadingDialog;
    private String TAG = "UserProfileActivity";
    /**
     * One fixed file is reused for every capture and crop, so each new photo overwrites the
     * previous one.
     */
    private String base = Environment.getExternalStorageDirectory() + "/carnet";
    private String path = base + "/photo.jpg";
    /**
     * The permission request code given to LitePermissions for the camera.
     * onRequestPermissionsResult checks for it, and it lives apart from the activity result codes
     * above.
     */
    private static final int RC_MAIN_CAMERA = 104;
    /**
     * The two steps of the password change. The first returns from VerificationActivity and the
     * second from ForgetPasswordActivity. Both are handled in onActivityResult.
     */
    private static final int REQUEST_CODE_CHANGE_PWD = 1001;
    private static final int REQUEST_CODE_CHANGE_PWD_RETURN = 1002;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case VEHICLE_CODE: {
                if (resultCode == RESULT_OK) {
                    // Ids that are missing from the result read as 0. A series id of 0 is then
                    // handled as "brand only" below.
                    brandId = data.getLongExtra("brand_id", 0);
                    brandText = data.getStringExtra("brand_text");
                    seriesId = data.getLongExtra("series_id", 0);
                    seriesText = data.getStringExtra("series_text");
                    // A series id of 0 means only a brand was picked. The series text is dropped
                    // so it is neither shown nor saved.
                    if (seriesId == 0) {
                        seriesText = null;
                    }
                    // The label changes before the request is sent. If the server rejects the
                    // change, doVehicleBrandUpdate restores it from the stored user.
                    updateBrandText();
                    doVehicleBrandUpdate();
                }
                break;
            }
            // There is no resultCode check, so any returned data updates the label. The child
            // screen returns its text under the "NICK_NAME" key, which the introduction case also
            // reads.
            case NICK_NAME_CODE: {
                // Pressing back in the edit screen normally gives null data, which leaves the old
                // text in place.
                if (data == null) {
                    return;
                }
                String name = data.getStringExtra("NICK_NAME");
                tvNickname.setText(name);
                break;
            }
            case INTRODUCTION_CODE: {
                if (data == null) {
                    return;
                }
                String introduction = data.getStringExtra("NICK_NAME");
                tvIntroduction.setText(introduction);
                break;
            }
            case CAMERA_CODE: {
                if (resultCode == RESULT_OK) {
                    // Only the pre-API-24 branch uses dest. The newer branch builds its URI from
                    // createImageFile, which names the same path.
                    File dest = new File(path);
                    // The camera app wrote straight to path through EXTRA_OUTPUT, so the result
                    // intent is not read and may be null. Both branches refer to the same file.
                    // From API 24 a content URI is used, and its authority must match the one in
                    // chooseFromCamera.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(this, "com.quarero.carnet.m.main", createImageFile());
                        startImageZoom(uri);
                    } else {
                        Uri uri = Uri.fromFile(dest);
                        startImageZoom(uri);
                    }
                }
                break;
            }
            case IMAGES_CODE: {
                // Cancelling the gallery gives null data, so no crop screen opens.
                if (data == null) {
                    return;
                }
                // The URI the gallery returns, often a content URI, goes to the crop screen
                // unchanged.
                Uri uri = data.getData();
                startImageZoom(uri);
                break;
            }
            case CROP_CODE: {
                // AvatarCropActivity returns the cropped image as a Bitmap in the "data" extra.
                // Without one, nothing is saved or uploaded.
                if (data == null) {
                    return;
                }
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    if (bitmap == null) {
                        return;
                    }

                    // The directory may be missing if this path was reached from the gallery,
                    // because only the camera handler creates it ahead of time.
                    File dest = new File(base);
                    if (!dest.exists()) {
                        dest.mkdirs();
                    }
                    // The cropped bitmap overwrites the camera capture at path and is written as
                    // PNG despite the .jpg name. upload() reads this same path.
                    dest = new File(path);
                    try {
                        // If the write throws, the stack trace is printed and upload() still runs,
                        // reading whatever file is at path at that moment.
                        FileOutputStream fos = new FileOutputStream(dest);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    upload();
                }
                break;
            }

            // Second step of the password change. The verification screen returns a code, which is
            // passed with the account's phone number to the reset screen.
            case REQUEST_CODE_CHANGE_PWD: {
                if (resultCode == RESULT_OK) {
                    // The code the user confirmed in VerificationActivity. It is forwarded
                    // unchanged so that ForgetPasswordActivity can set the new password.
                    String verifyCode = data.getStringExtra("verify_code");
                    Intent intent = new Intent(this, ForgetPasswordActivity.class);
                    intent.putExtra("verify_code", verifyCode);
                    // userName holds the account's phone number. onCreate masks that same field
                    // and clickPassword verifies with it.
                    intent.putExtra("phone_number", UserManage.getInstance().getUser().userName);
                    startActivityForResult(intent, REQUEST_CODE_CHANGE_PWD_RETURN);
                }
                break;
            }
            case REQUEST_CODE_CHANGE_PWD_RETURN: {
                if (resultCode == RESULT_OK) {
                    // After a successful password reset the session ends, so the user signs in
                    // again with the new password.
                    logout();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.quarero.carnet.m.main.R.layout.activity_user_profile);
        ivAvatar = (ImageView) findViewById(com.quarero.carnet.m.main.R.id.iv_avatar);
        tvPhoneNum = (TextView) findViewById(com.quarero.carnet.m.main.R.id.tv_phone_number);
        tvNickname = (TextView) findViewById(com.quarero.carnet.m.main.R.id.tv_nickname);
        tvIntroduction = (TextView) findViewById(com.quarero.carnet.m.main.R.id.tv_introduction);
        tvBrand = (TextView) findViewById(com.quarero.carnet.m.main.R.id.tv_brand);
        tvVipInfo = (TextView) findViewById(com.quarero.carnet.m.main.R.id.tv_vip_info);
        avatarPicker = findViewById(com.quarero.carnet.m.main.R.id.layout_avatar_picker);

        // When no user is stored, the nickname, phone and brand views keep their layout defaults.
        // The introduction, avatar and VIP rows are still filled below.
        User user = UserManage.getInstance().getUser();
        if (user != null) {
            tvNickname.setText(user.nickName);
            String phone = user.userName;
            // Only 11-character numbers are masked. Any other value leaves the field as laid out.
            if (phone != null && phone.length() == 11) {
                tvPhoneNum.setText(hideKeyPhoneNum(phone));
            }
            brandText = user.vehicleBrandName;
            seriesText = user.vehicleSeriesName;
            seriesId = user.vehicleSeriesId;
            updateBrandText();
        }
        // The introduction comes from UserManage2, a store separate from UserManage, which
        // supplies the other fields.
        tvIntroduction.setText(UserManage2.getInstance().getUserIntroduction());

        // An empty logo skips Glide, so the avatar view keeps the image set in the layout.
        // Otherwise the same placeholder and error drawable stand in while loading and on failure.
        String userLogo = UserManage.getInstance().getUserLogo();
        if (!TextUtils.isEmpty(userLogo)) {
            Glide.with(this)
                    .load(Utils.buildGlideUrl(userLogo))
                    .transform(new GlideCircleTransform(this, 1, getResources().getColor(R.color.photo_border_color)))
                    .placeholder(com.quarero.carnet.m.main.R.drawable.sns2_forum_head)
                    .error(com.quarero.carnet.m.main.R.drawable.sns2_forum_head)
                    .into(ivAvatar);
        }
        // Only VIP users get the formatted end date with a suffix. Everyone else gets an empty
        // label, so the row stays blank.
        if (UserManage.getInstance().isVIP()) {
            tvVipInfo.setText(TimaUtil.getVIPDate(UserManage.getInstance().getVipInfo().endTime) + "到期");
        } else {
            tvVipInfo.setText("");
        }
    }

    /**
     * 拍照
     */
    private void chooseFromCamera() {
        // This action string is the value of MediaStore.ACTION_IMAGE_CAPTURE. EXTRA_OUTPUT makes
        // the camera app write the full-size photo to path instead of returning a thumbnail.
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24, passing a file URI to another app throws FileUriExposedException. A
            // FileProvider content URI is used instead, and the camera app needs a grant flag to
            // use it.
            Uri uri = FileProvider.getUriForFile(this, "com.quarero.carnet.m.main", createImageFile());
            getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            Uri uri = Uri.fromFile(createImageFile());
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(getImageByCamera, CAMERA_CODE);
    }

    /**
     * Creates nothing on disk. It only wraps the fixed path, so every capture, crop and upload
     * refers to the same file.
     */
    private File createImageFile() {
        return new File(path);
    }

    /**
     * 点击头像
     */
    public void clickAvatar(View v) {
        // Asks for write access to external storage before the picker opens. The interceptor shows
        // its explanation text before the system prompt appears.
        XXPermissions.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .interceptor(new PermissionInterceptor("\"修改头像功能\"需要[存储权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                .request(new XXPermissionsNotice(mContext) {

                    @Override
                    public void onGrantedSuccess(boolean allGranted) {
                        // The picker opens only when storage access is fully granted, because the
                        // photo is written to external storage.
                        if (allGranted) {
                            showAvatarPicker(true);
                        }
                    }
                });
    }

    public void clickBack(View v) {
        finish();
    }

    /**
     * 点击品牌
     */
    public void clickBrand(View v) {
        // The picker's answer arrives under VEHICLE_CODE. There the label is updated and the
        // change is sent to the server.
        Intent intent = new Intent(this, VehiclePickerActivity.class);
        startActivityForResult(intent, VEHICLE_CODE);
    }

    public void clickIntroduction(View v) {
        Intent intent = new Intent(this, ChangeIntroductionActivity.class);
        // The current introduction goes out under the same Constant.NICK_NAME key as the nickname,
        // and its result comes back under the literal "NICK_NAME" key.
        intent.putExtra(Constant.NICK_NAME, UserManage2.getInstance().getUser().getIntroduction());
        startActivityForResult(intent, INTRODUCTION_CODE);
    }

    public void clickNickname(View v) {
        Intent intent = new Intent(this, ChangeNickNameActivity.class);
        // The nickname is read from UserManage here, while the introduction above is read from
        // UserManage2.
        intent.putExtra(Constant.NICK_NAME, UserManage.getInstance().getUserNickName());
        startActivityForResult(intent, NICK_NAME_CODE);
    }

    /**
     * 修改密码
     */
    public void clickPassword(View v) {
        // Step one of the password change, behind a confirmation. Confirming opens the SMS
        // verification for the account's phone number, and its result continues under
        // REQUEST_CODE_CHANGE_PWD.
        TimaMsgDialog timaDialog = new TimaMsgDialog.Builder(UserProfileActivity.this)
                .setMsg(com.quarero.carnet.m.main.R.string.change_pwd_title)
                .setPositiveButton(com.quarero.carnet.m.main.R.string.change_pwd_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // CodeType.PASSWORD tells VerificationActivity which kind of code to
                        // request. The request code sends its answer to the first password case in
                        // onActivityResult.
                        startToVerify(UserManage.getInstance().getUser().userName, CodeType.PASSWORD, REQUEST_CODE_CHANGE_PWD);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        timaDialog.show();
    }

    public void clickPickerDismiss(View v) {
        showAvatarPicker(false);
    }

    public void clickPickerGallery(View v) {
        // Lets the user choose any app that provides an image. The chosen URI comes back under
        // IMAGES_CODE and is then cropped.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGES_CODE);
        // The picker is hidden as soon as the gallery starts, so it is already gone when the user
        // returns.
        showAvatarPicker(false);
    }

    public void clickPickerPhotograph(View v) {
        // The directory must exist before the camera app writes path into it.
        File dest = new File(base);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        String[] perm = { Manifest.permission.CAMERA };
        // When the permission is missing, the camera is opened later from
        // onRequestPermissionsResult under RC_MAIN_CAMERA. Both places must stay in step.
        if (LitePermissions.hasPermissions(this, RC_MAIN_CAMERA, perm)) {
            chooseFromCamera();
            showAvatarPicker(false);
        }
    }

    /**
     * 账号与安全
     */
    public void clickSecurity(View v) {
        // Opened with plain startActivity, so nothing from that screen comes back to this
        // activity.
        startActivity(new Intent(this, AccountSecurityActivity.class));
    }

    public void clickSignOut(View v) {
        logoutDialog();
    }

    public void clickVIP(View v) {
        // Hands the "main/vip" route to Small.openUri. No result comes back to this activity.
        Small.openUri("main/vip", this);
    }

    /**
     * 隐藏加载背景
     */
    public void hideLoading() {
        // Nothing is done while the activity finishes. The dialog is created once in showLoading
        // and reused.
        if (isFinishing()) {
            return;
        }
        // Dismisses only a dialog that is showing, so the repeated calls from onStop and the
        // result callbacks do no harm.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Sends the device token together with the user token. Either callback then clears the stored
     * user and closes this screen.
     */
    public void logout() {
        final ReqLogout reqLogout = new ReqLogout();
        reqLogout.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
        reqLogout.userToken = UserManage.getInstance().getUserToken();
        ApiManager.getInstance().logout(reqLogout, new ApiCallback<Response>() {

            @Override
            public void onFailed(Response rs) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                // The local session is cleared whether or not the server logout succeeds, so
                // signing out never depends on the network.
                UserManage.getInstance().clearUser();
                finish();
            }

            @Override
            public void onStart() {
                // Each request's onStart shows the shared dialog. Its onStop, and usually its
                // result callback as well, hide it again.
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(Response rs, boolean b) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                UserManage.getInstance().clearUser();
                finish();
            }
        });
    }

    /**
     * The buttons are placed the other way round: the positive button only closes the dialog, and
     * the negative button, labelled with the exit string, calls logout.
     */
    public void logoutDialog() {
        TimaMsgDialog clearDataDialog = new TimaMsgDialog.Builder(UserProfileActivity.this)
                .setMsg(com.quarero.carnet.m.main.R.string.logout_title)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(com.quarero.carnet.m.main.R.string.exit2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                        dialog.dismiss();
                    }
                })
                .create();
        clearDataDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.d(TAG, "FgSelectDevice onRequestPermissionsResult()");
        // Only RC_MAIN_CAMERA resumes an action. The deniedList is not used; a single denial skips
        // the camera.
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> deniedList, boolean denied) {
                if (!denied) {
                    // Have permission, do the thing!
                    switch (requestCode) {
                        case RC_MAIN_CAMERA: {
                            chooseFromCamera();
                            showAvatarPicker(false);
                            break;
                        }
                        default:{
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing once the activity is finishing, so a callback that arrives late cannot show a
     * dialog on a closing window.
     */
    public void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    public void upload() {
        LogUtils.d(TAG, "upload()");
        // The token endpoint lives on the community host from TimaConfig. The user token and the
        // "USER" value are sent with it.
        String url = TimaConfig.hosts().HOST_COMMUNITY + "/topicApi/uploadToken";
        ApiManager.getInstance().uploadToken(url, UserManage.getInstance().getUserToken(), "USER", new ApiCallback<ResUploadToken>() {

            @Override
            public void onFailed(final Response rs) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                ApiErrorCodeChecker.check(UserProfileActivity.this, rs, rs.returnErrMsg);
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(final ResUploadToken rs, final boolean fromCache) {
                LogUtils.d(TAG, "upload onSuccess");
                // Created here, on the thread that delivers the callback, so work posted from the
                // upload thread below returns to it. uploadApi and the toast must not run on the
                // worker thread.
                final Handler handler = new Handler();
                if (isFinishing()) {
                    return;
                }
                // With no token in the response, no upload thread starts and no message is shown.
                if (rs != null && rs.uploadToken != null && !rs.equals("")) {
                    // Uploads the file that the CROP_CODE case just wrote to path.
                    final UploadItem item = new UploadItem();
                    item.local = path;
                    final String token = rs.uploadToken;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Uploader uploader = new Uploader(item, token);
                            // startSync blocks until the upload finishes, which is why it runs on
                            // this separate thread.
                            final ResponseInfo ri = uploader.startSync();
                            LogUtils.d(TAG, "uploader:" + ri.response + ",ResponseInfo:" + ri);
                            if (ri.isOK() && ri.response != null) {
                                // The storage key is read from the upload response's JSON. Only a
                                // non-empty key goes on to uploadApi.
                                final String key = ri.response.optString("key");
                                if (!TextUtils.isEmpty(key)) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadApi(key);
                                        }
                                    });
                                    // Returning here skips the error post below, so exactly one of
                                    // the two runnables is posted.
                                    return;
                                }
                            }
                            // A failed upload, a missing response or an empty key all end here.
                            // The dialog is hidden and a generic server error toast is shown.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    hideLoading();
                                    Toast.makeText(UserProfileActivity.this, getResources().getString(com.quarero.carnet.m.main.R.string.server_error), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Sends the uploaded key as logoUrl. The server answers with the user info, whose logoUrl is
     * stored and then loaded into the avatar.
     */
    public void uploadApi(final String key) {
        LogUtils.d(TAG, "uploadApi");
        ReqLogoUrl logoUrl = new ReqLogoUrl();
        logoUrl.userToken = UserManage.getInstance().getUserToken();
        logoUrl.logoUrl = key;
        ApiManager.getInstance().logoUrl(logoUrl, new ApiCallback<ResLogoUrl>() {
            @Override
            public void onFailed(Response rs) {
                LogUtils.d(TAG, "uploadApi onFailed");
                // The server's own message is preferred. A missing or empty message falls back to
                // the generic server error string.
                if (rs != null && rs.returnErrMsg != null && !rs.returnErrMsg.equals("")) {
                    Toast.makeText(UserProfileActivity.this, rs.returnErrMsg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UserProfileActivity.this, getResources().getString(com.quarero.carnet.m.main.R.string.server_error), Toast.LENGTH_LONG).show();
                }
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(ResLogoUrl rs, boolean fromCache) {
                LogUtils.d(TAG, "uploadApi onSuccess");
                hideLoading();
                Toast.makeText(UserProfileActivity.this, getString(com.quarero.carnet.m.main.R.string.upload_photo_success), Toast.LENGTH_LONG).show();
                // The URL comes from rs.userInfo as returned by the server, not from the uploaded
                // key.
                String logoUrl = rs.userInfo.logoUrl;
                UserManage.getInstance().setUserLogo(logoUrl);
                if (!TextUtils.isEmpty(logoUrl)) {
                    // The activity may be closing by the time the server answers. The new logo is
                    // already stored above either way, even when it is empty.
                    if (isFinishing()) {
                        return;
                    }
                    Glide.with(UserProfileActivity.this)
                            .load(Utils.buildGlideUrl(logoUrl))
                            .transform(new GlideCircleTransform(UserProfileActivity.this))
                            .placeholder(com.quarero.carnet.m.main.R.drawable.icon_login_star)
                            .error(com.quarero.carnet.m.main.R.drawable.icon_login_star)
                            .into(ivAvatar);
                }
            }
        });
    }

    /**
     * Sends the brand and series ids picked in onActivityResult. The callbacks then either save
     * the names locally or put the label back.
     */
    private void doVehicleBrandUpdate() {
        ReqVehicleBrand req = new ReqVehicleBrand();
        req.userToken = UserManage.getInstance().getUserToken();
        req.vehicleBrandId = brandId;
        req.vehicleSeriesId = seriesId;

        ApiManager.getInstance().updateVehicle(req, new ApiCallback<Response>() {
            @Override
            public void onFailed(Response rs) {
                // Puts the label back to the values last saved in UserManage, because the chosen
                // brand was not accepted.
                hideLoading();
                User user = UserManage.getInstance().getUser();
                if (user != null) {
                    brandText = user.vehicleBrandName;
                    seriesText = user.vehicleSeriesName;
                    updateBrandText();
                }
                // Reports the failure through the shared checker after the label has been
                // restored.
                ApiErrorCodeChecker.check(UserProfileActivity.this, rs, rs.returnErrMsg);
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(Response rs, boolean fromCache) {
                hideLoading();
                // Local names are saved only after the server confirms, so on failure the stored
                // user keeps the old brand.
                UserManage.getInstance().setBrandName(brandText);
                UserManage.getInstance().setSeriesName(seriesText);
            }
        });
    }

    private String hideKeyPhoneNum(String phone) {
        // Callers pass only 11-character numbers. The prefix length is length minus (length - 3),
        // which is always 3, so the first three and last four characters stay visible:
        // "12345678901" becomes "123****8901". A string shorter than 7 characters would throw
        // here.
        return phone.substring(0, phone.length() - phone.substring(3).length()) + "****" + phone.substring(7);
    }

    /**
     * Checks for null in case the layout has no picker view. Using GONE rather than INVISIBLE
     * frees the picker's space in the layout.
     */
    private void showAvatarPicker(final boolean bShow) {
        if (avatarPicker != null) {
            avatarPicker.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The URI goes in the "URI" extra. The crop screen's bitmap comes back under CROP_CODE.
     */
    private void startImageZoom(Uri uri) {
        Intent intent = new Intent(this, AvatarCropActivity.class);
        intent.putExtra("URI", uri);
        startActivityForResult(intent, CROP_CODE);
    }

    /**
     * The phone number and code type travel as extras. requestCode chooses which onActivityResult
     * case receives the answer.
     */
    private void startToVerify(String phoneNumber, String type, int requestCode) {
        Intent intent = new Intent(this, VerificationActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("type", type);
        startActivityForResult(intent, requestCode);
    }

    /**
     * With a series id of 0 only the brand text is shown. The check uses seriesId, not seriesText,
     * so a non-zero id whose text is null would show "null" after the dash.
     */
    private void updateBrandText() {
        String text = brandText;
        if (seriesId != 0) {
            // Example: brand "A" with series id 5 and series text "B" gives "A - B".
            text = text + " - " + seriesText;
        }
        if (tvBrand != null) {
            tvBrand.setText(text);
        }
    }
}
