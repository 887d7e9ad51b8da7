/*
 * Shows the signed-in user's profile (nickname, masked phone number, vehicle brand and series,
 * round avatar, VIP expiry) from UserManage, and lets the user edit it through child activities
 * started with startActivityForResult, whose results are routed by request code in
 * onActivityResult. The avatar flow runs in this order: picker, then camera (after the permission
 * check) or gallery, then AvatarCropActivity, then the cropped bitmap is written to one fixed
 * file. After that, upload() gets an upload token, sends the file on a worker thread, and passes
 * the returned key to uploadApi, which saves the new logo and redraws it. Vehicle and avatar
 * requests share one loading dialog, and a password change or sign-out ends in logout(), which
 * clears the stored user and closes the screen.
 */
package com.quarero.app.main.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qiniu.android.http.ResponseInfo;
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
import com.quarero.app.main.login.utils.ApiErrorCodeChecker;
import com.quarero.app.main.login.utils.Utils;
import com.quarero.app.main.login.vehicle.VehiclePickerActivity;
import com.quarero.app.main.login.view.GlideCircleTransform;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserManage;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.litepermissions.LitePermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.wequick.small.Small;

public class UserProfileActivity extends BaseActivity {
    private String TAG = "UserProfileActivity";

    /**
     * Request codes for child activities. onActivityResult uses them to tell results apart, so
     * each must be distinct.
     */
    private static final int CAMERA_CODE = 10;
    private static final int IMAGES_CODE = 11;
    private static final int CROP_CODE = 12;
    private static final int VEHICLE_CODE = 13;
    private static final int NICK_NAME_CODE = 14;

    /**
     * The two steps of the password change: first the verification screen, then the password reset
     * screen that receives its code.
     */
    private static final int REQUEST_CODE_CHANGE_PWD = 1001;
    private static final int REQUEST_CODE_CHANGE_PWD_RETURN= 1002;

    private ImageView ivAvatar;
    private TextView tvPhoneNum;
    private TextView tvNickname;
    private TextView tvBrand;
    private TextView tvVipInfo;
    private View vipIcon;
    private View avatarPicker;

    /**
     * The current vehicle selection. The ids are set only from a picker result and start at 0, so
     * after onCreate the brand line shows the brand name alone even when a series name was loaded.
     */
    private long brandId;
    private String brandText;
    private long seriesId;
    private String seriesText;


    /**
     * One fixed file under external storage holds both the camera photo and the cropped avatar, so
     * each new pick overwrites the last one; upload() reads this same path.
     */
    private String base = Environment.getExternalStorageDirectory() + "/carnet";
    private String path = base + "/photo.jpg";

    /**
     * Permission request code; onRequestPermissionsResult matches it to open the camera once
     * access is granted.
     */
    private static final int RC_MAIN_CAMERA = 104;

    /**
     * Created lazily by showLoading and reused by every request on this screen.
     */
    private TimaLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvPhoneNum = (TextView) findViewById(R.id.tv_phone_number);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvBrand = (TextView) findViewById(R.id.tv_brand);
        tvVipInfo = (TextView) findViewById(R.id.tv_vip_info);
        vipIcon = findViewById(R.id.vip_icon);
        avatarPicker = findViewById(R.id.layout_avatar_picker);

        // With no stored user the nickname, phone and brand views keep their layout defaults.
        User user = UserManage.getInstance().getUser();
        if (user != null) {
            tvNickname.setText(user.nickName);

            String phone = user.userName;
            // Only an 11-character user name is masked and shown; any other length leaves the
            // phone view as it is.
            if (phone != null && phone.length() == 11) {
                tvPhoneNum.setText(hideKeyPhoneNum(phone));
            }

            brandText = user.vehicleBrandName;
            seriesText = user.vehicleSeriesName;
            updateBrandText();
        }

        String logo = UserManage.getInstance().getUserLogo();
        if (!TextUtils.isEmpty(logo)) {
            // Loads the saved logo with a circular transform that has a 1-unit border in the photo
            // border color; the star icon shows while loading and on error.
            Glide.with(this).load(Utils.buildGlideUrl(logo))
                    .transform(new GlideCircleTransform(this, 1, getResources().getColor(R.color.photo_border_color)))
                    .placeholder(R.drawable.icon_login_star)
                    .error(R.drawable.icon_login_star)
                    .into(ivAvatar);
        }

        if (UserManage.getInstance().isVIP()) {
            // The VIP line is the formatted end date of the stored VIP info followed by an expiry
            // suffix; non-VIP users get empty text and a hidden icon that still keeps its space.
            tvVipInfo.setText(TimaUtil.getVIPDate(UserManage.getInstance().getVipInfo().endTime) + "到期");
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            tvVipInfo.setText("");
            vipIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickAvatar(View view) {
        showAvatarPicker(true);
    }

    public void clickNickname(View view) {
        // The current nickname is passed in, and the edited one comes back under NICK_NAME_CODE.
        Intent intent = new Intent(this, ChangeNickNameActivity.class);
        intent.putExtra(Constant.NICK_NAME, UserManage.getInstance().getUserNickName());
        startActivityForResult(intent, NICK_NAME_CODE);
    }

    public void clickVIP(View view) {
        Small.openUri("main/vip", this);
    }

    public void clickBrand(View view) {
        Intent intent = new Intent(this, VehiclePickerActivity.class);
        startActivityForResult(intent, VEHICLE_CODE);
    }

    public void clickPassword(View view) {
        // Confirmation first; only the positive button starts verification, for the user's name
        // with the PASSWORD code type, and the result returns as REQUEST_CODE_CHANGE_PWD.
        new TimaMsgDialog.Builder(this).setMsg(R.string.change_pwd_title)
                .setPositiveButton(R.string.change_pwd_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startToVerify(UserManage.getInstance().getUser().userName, CodeType.PASSWORD, REQUEST_CODE_CHANGE_PWD);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    public void clickSecurity(View view) {
        startActivity(new Intent(this, AccountSecurityActivity.class));
    }

    public void clickSignOut(View view) {
        logoutDialog();
    }

    public void clickPickerDismiss(View view) {
        showAvatarPicker(false);
    }

    public void clickPickerPhotograph(View view) {
        // The directory must exist before the camera is asked to write into path.
        File dir = new File(base);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // If the camera permission is not yet held, the camera is opened later from
        // onRequestPermissionsResult under the same RC_MAIN_CAMERA code.
        if(LitePermissions.hasPermissions(this, RC_MAIN_CAMERA, new String[]{Manifest.permission.CAMERA})) {
            chooseFromCamera();
            showAvatarPicker(false);
        }
    }

    public void clickPickerGallery(View view) {
        // Asks for any image type; the chosen content URI returns under IMAGES_CODE.
        Intent cameraIntent = new Intent(Intent.ACTION_GET_CONTENT);
        cameraIntent.setType("image/*");
        startActivityForResult(cameraIntent, IMAGES_CODE);
        showAvatarPicker(false);
    }

    private void showAvatarPicker(boolean show) {
        if (avatarPicker != null) {
            avatarPicker.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Passes the phone number and code type as extras; the verification screen's OK result carries
     * the code back under the given request code.
     */
    private void startToVerify(String phoneNumber, String type, int requestCode) {
        Intent intent = new Intent(this, VerificationActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("type", type);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CHANGE_PWD:
                if (resultCode == RESULT_OK) {
                    // The verification code and phone number go to the reset screen; an OK result
                    // from that screen then leads to logout().
                    String verifyCode = data.getStringExtra("verify_code");

                    Intent intent = new Intent(this, ForgetPasswordActivity.class);
                    intent.putExtra("verify_code", verifyCode);
                    intent.putExtra("phone_number", UserManage.getInstance().getUser().userName);
                    startActivityForResult(intent, REQUEST_CODE_CHANGE_PWD_RETURN);
                }
                break;
            case REQUEST_CODE_CHANGE_PWD_RETURN:
                if (resultCode == RESULT_OK) {
                    // After a password change the local user is cleared and this screen closes,
                    // whatever the server answers.
                    logout();
                }
                break;
            case CAMERA_CODE://相机
                if (resultCode == RESULT_OK) {
                    File picture = new File(path);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Uri contentUri = FileProvider.getUriForFile(UserProfileActivity.this, "com.quarero.carnet.m.main", createImageFile());
                        startImageZoom(contentUri);
                    } else {
                        startImageZoom(Uri.fromFile(picture));
                    }
                }
                break;
            case IMAGES_CODE://选择相册
                // The result code is not checked here; a null intent is treated as no selection.
                if (data != null) {
                    startImageZoom(data.getData());
                }
                break;
            case CROP_CODE://剪切图片返回
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The crop screen returns the cropped image as a Bitmap in the "data"
                        // extra.
                        Bitmap bitmap = bundle.getParcelable("data");
                        if (bitmap != null) {
                            FileOutputStream b = null;
                            File dir = new File(base);
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                            //生成图片
                            File fileStream = new File(path);
                            try {
                                b = new FileOutputStream(fileStream);
                                // Writes the bitmap as PNG over the same file at path; the quality
                                // argument has no effect for lossless PNG. upload() then sends
                                // this file.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, b);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            upload();
                        }
                    }
                }
                break;
            case VEHICLE_CODE:
                if (resultCode == RESULT_OK) {
                    brandId = data.getLongExtra("brand_id", 0);
                    brandText = data.getStringExtra("brand_text");
                    seriesId = data.getLongExtra("series_id", 0);
                    seriesText = data.getStringExtra("series_text");
                    // A series id of 0 means no series was chosen, so any stale series name is
                    // dropped before the label and the request use it.
                    if (seriesId == 0) {
                        seriesText = null;
                    }
                    // The label is updated before the server call; doVehicleBrandUpdate puts the
                    // old names back if the request fails.
                    updateBrandText();
                    doVehicleBrandUpdate();
                }
                break;
            case NICK_NAME_CODE:
                if (data != null) {
                    // The result code is not checked; the new nickname is read from the NICK_NAME
                    // extra when an intent is returned.
                    String result = data.getStringExtra("NICK_NAME");
                    tvNickname.setText(result);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the vehicle label. For example, brand "A", series "B" and seriesId 7 give "A - B",
     * while seriesId 0 gives just "A".
     */
    private void updateBrandText() {
        String text = null;
        if (seriesId != 0) {
            text = brandText + " - " + seriesText;
        } else {
            text = brandText;
        }
        if (tvBrand != null) {
            tvBrand.setText(text);
        }
    }

    public void showLoading() {
        // Skipped while the activity is finishing, so no dialog is attached to a window that is
        // going away.
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new TimaLoadingDialog(this, null);
            }

            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Safe to call more than once, because the callbacks below call it from both their result
        // and onStop paths.
        if (!isFinishing()) {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Sends the selected brand and series ids with the user token. On success the names are copied
     * into UserManage. On failure the label is restored from the stored user and the error is
     * reported through ApiErrorCodeChecker.
     */
    private void doVehicleBrandUpdate() {
        ReqVehicleBrand req = new ReqVehicleBrand();
        req.userToken = UserManage.getInstance().getUserToken();
        req.vehicleBrandId = brandId;
        req.vehicleSeriesId = seriesId;
        ApiManager.getInstance().updateVehicle(req, new ApiCallback<com.quarero.app.main.login.net.response.Response>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(com.quarero.app.main.login.net.response.Response data, boolean cached) {
                hideLoading();
                UserManage.getInstance().setBrandName(brandText);
                UserManage.getInstance().setSeriesName(seriesText);
            }

            @Override
            public void onFailed(com.quarero.app.main.login.net.response.Response data) {
                hideLoading();

                User user = UserManage.getInstance().getUser();
                if (user != null) {
                    brandText = user.vehicleBrandName;
                    seriesText = user.vehicleSeriesName;
                    updateBrandText();
                }

                ApiErrorCodeChecker.check(UserProfileActivity.this, data, data.returnErrMsg);
            }

            @Override
            public void onStop() {
                hideLoading();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "FgSelectDevice onRequestPermissionsResult()");
        // LitePermissions reports whether any permission was denied; the camera opens only when
        // none was and the code is RC_MAIN_CAMERA.
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> perms, boolean hasDenied) {
                if (!hasDenied) {
                    switch (requestCode) {
                        case RC_MAIN_CAMERA:
                            chooseFromCamera();
                            showAvatarPicker(false);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 从照相机获取
     */
    private void chooseFromCamera() {
        // EXTRA_OUTPUT makes the camera write the full-size photo to path instead of returning a
        // thumbnail. On N and later a content URI is used, with a read grant flag.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(
                    UserProfileActivity.this, "com.quarero.carnet.m.main", createImageFile());
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
        }
        startActivityForResult(cameraIntent, CAMERA_CODE);
    }

    /**
     * Returns a File for the fixed path without creating it on disk.
     */
    private File createImageFile() {
        return new File(path);
    }

    /**
     * 裁剪图片方法实现
     */
    private void startImageZoom(Uri imageUri) {
        // The source image URI goes to the crop screen as the "URI" extra; the cropped bitmap
        // returns under CROP_CODE.
        Intent intent = new Intent(this, AvatarCropActivity.class);
        intent.putExtra("URI", imageUri);
        startActivityForResult(intent, CROP_CODE);
    }

    public void upload() {
        Log.d(TAG, "upload()");
        // Step one of the avatar upload: ask the community host for an upload token for the "USER"
        // category.
        String uploadTokenUrl = TimaConfig.hosts().HOST_COMMUNITY + "/topicApi/uploadToken";
        ApiManager.getInstance().uploadToken(uploadTokenUrl, UserManage.getInstance().getUserToken(),
                "USER", new ApiCallback<ResUploadToken>() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(ResUploadToken data, boolean cached) {
                        Log.d(TAG, "upload onSuccess");
                        // A Handler created with no arguments is bound to the looper of the thread
                        // running onSuccess, so the posted runnables below run there and not on
                        // the worker thread.
                        final Handler handler = new Handler();
                        if (!isFinishing() && data != null && data.uploadToken != null && !data.equals("")) {
                            final UploadItem item = new UploadItem();
                            item.local = path;
                            final String token = data.uploadToken;
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // startSync blocks until the transfer ends, which is why it
                                    // runs on its own thread. The response JSON's "key" field
                                    // names the stored file.
                                    ResponseInfo info = new Uploader(item, token).startSync();
                                    Log.d(TAG, "uploader:" + info.response + ",ResponseInfo:" + info);
                                    if (info.isOK() && info.response != null) {
                                        final String url = info.response.optString("key");
                                        if (!TextUtils.isEmpty(url)) {
                                            handler.post(new Runnable() {
                                                public void run() {
                                                    // Step two: the key is registered as the user's logo
                                                    // through uploadApi, which also hides the loading
                                                    // dialog.
                                                    uploadApi(url);
                                                }
                                            });
                                            // Returning here skips the error toast below, which
                                            // covers a failed upload or an empty key.
                                            return;
                                        }
                                    }

                                    handler.post(new Runnable() {
                                        public void run() {
                                            if(!isFinishing()) {
                                                hideLoading();
                                                Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            });
                            thread.start();
                        }
                    }

                    @Override
                    public void onFailed(com.quarero.app.main.login.net.response.Response data) {
                        if(!isFinishing()) {
                            hideLoading();
                            ApiErrorCodeChecker.check(UserProfileActivity.this, data, data.returnErrMsg);
                        }
                    }

                    @Override
                    public void onStop() {
                        hideLoading();
                    }
                });
    }

    /**
     * Saves the uploaded key as the user's logo. The server's logoUrl is stored in UserManage and
     * loaded into the avatar, this time with the circle transform's default border.
     */
    public void uploadApi(String url) {
        Log.d(TAG, "uploadApi");
        ReqLogoUrl req = new ReqLogoUrl();
        req.userToken = UserManage.getInstance().getUserToken();
        req.logoUrl = url;
        ApiManager.getInstance().logoUrl(req, new ApiCallback<ResLogoUrl>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ResLogoUrl data, boolean cached) {
                Log.d(TAG, "uploadApi onSuccess");
                hideLoading();
                Toast.makeText(UserProfileActivity.this, getString(R.string.upload_photo_success), Toast.LENGTH_LONG).show();

                String logo = data.userInfo.logoUrl;
                UserManage.getInstance().setUserLogo(logo);
                if (!TextUtils.isEmpty(logo)) {
                    if (!isFinishing()) {
                        Glide.with(UserProfileActivity.this).load(Utils.buildGlideUrl(logo))
                                .transform(new GlideCircleTransform(UserProfileActivity.this))
                                .placeholder(R.drawable.icon_login_star)
                                .error(R.drawable.icon_login_star)
                                .into(ivAvatar);
                    }
                }
            }

            @Override
            public void onFailed(com.quarero.app.main.login.net.response.Response data) {
                Log.d(TAG, "uploadApi onFailed");
                // Uses the server's message when there is one; with no response or an empty
                // message it falls back to the generic server error text.
                if (data == null || (data.returnErrMsg == null || data.returnErrMsg.equals(""))) {
                    Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UserProfileActivity.this, data.returnErrMsg, Toast.LENGTH_LONG).show();
                }
                hideLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }
        });
    }

    public void logoutDialog() {
        // The positive button is cancel here and the negative button signs out, the reverse of the
        // password dialog above.
        new TimaMsgDialog.Builder(this).setMsg(R.string.logout_title)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.exit2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Sends the device and user tokens to the logout API. Success and failure both clear the local
     * user and close the screen, so the user is signed out locally even when the server call
     * fails.
     */
    public void logout() {
        ReqLogout req = new ReqLogout();
        req.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
        req.userToken = UserManage.getInstance().getUserToken();
        ApiManager.getInstance().logout(req, new ApiCallback<com.quarero.app.main.login.net.response.Response>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(com.quarero.app.main.login.net.response.Response data, boolean cached) {
                if (!isFinishing()) {
                    hideLoading();

                    UserManage.getInstance().clearUser();

                    finish();
                }
            }

            @Override
            public void onFailed(com.quarero.app.main.login.net.response.Response data) {
                if (!isFinishing()) {
                    hideLoading();
                    UserManage.getInstance().clearUser();

                    finish();
                }
            }
        });
    }

    /**
     * Keeps the first three and last four characters. For "12345678901", substring(3) has length
     * 8, so 11 - 8 = 3 gives "123", substring(7) gives "8901", and the result is "123****8901".
     */
    private String hideKeyPhoneNum(String phone) {
        String mask = "****";
        String beforeStr = phone.substring(0, phone.length() - phone.substring(3).length());
        String afterStr = phone.substring(7);
        return beforeStr + mask + afterStr;
    }
}
