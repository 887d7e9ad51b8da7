/*
 * Runs the signed-in user's profile screen, where the user can change the avatar, edit the
 * nickname, change the password and log out. An avatar change starts when the photo row is tapped
 * and a menu appears. The user then takes a photo or picks one, and the system crop intent returns
 * a bitmap that is written to photoPath. uploadPhoto gets an upload token and uploads that file,
 * then passes the resulting URL to uploadLogo. On success, uploadLogo calls refreshUserInfo, which
 * caches and shows the new logo URL. The loading dialog shown by uploadPhoto is dismissed by the
 * failure callbacks along the way and at the end of refreshUserInfo. User fields are read from and
 * cleared in the shared PreferenceHelper store.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.common.widget.dialog.LoadingDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.common.constant.CommonConstants;
import com.quarero.carnet.m.main.sns.constant.ActivityExtraType;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;
import com.quarero.carnet.m.main.sns.dao.api.ApiCallback2;
import com.quarero.carnet.m.main.sns.dao.api.ApiClient;
import com.quarero.carnet.m.main.sns.dao.api.bean.Request;
import com.quarero.carnet.m.main.sns.dao.api.bean.Response;
import com.quarero.carnet.m.main.sns.dao.storage.upload.UploadItem;
import com.quarero.carnet.m.main.sns.dao.storage.upload.Uploader;
import com.quarero.carnet.m.main.sns.view.AvatarTransform;
import com.quarero.carnet.m.main.util.ApiErrorHandler;
import com.quarero.carnet.m.main.util.LoginChecker;
import com.quarero.carnet.m.main.util.PhoneFormatter;
import com.quarero.carnet.widget.ConfirmDialog;
import com.quarero.permission.PermissionHelper;
import com.quarero.timastar.transfer.TransferManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "MyInfoActivity";
    /**
     * These view fields are assigned in initViews, so onCreate must call it before
     * bindClickListeners dereferences them.
     */
    RelativeLayout photoLayout, myNameLayout, phoneLayout, changePasswordLayout;
    TextView myNameText, phoneText, myNameTitleText;
    LinearLayout changePhotoLayout;
    Button logoutButton, photographButton, photoFromImagesButton;
    LoadingDialog progressDialog;
    View closeView;
    ImageView photoImage;
    /**
     * Only this one directory level is created, with mkdir, before the camera writes to it and
     * before a cropped image is saved into it.
     */
    private String storageDir = Environment.getExternalStorageDirectory() + "/carnet";//照片所保存的路径
    /**
     * This one file is the camera output, the saved crop result and the upload source, so each new
     * avatar overwrites the previous one.
     */
    private String photoPath = storageDir + "/photo.jpg";//照片所保存的路径

    /**
     * These codes only tell the three activity results apart in onActivityResult, so their values
     * just need to differ.
     */
    private final int requestCodeCamera = 10, requestCodePick = 11, requestCodeCrop = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        // The views must exist before listeners are bound and before onResume writes the nickname
        // into myNameText.
        initViews();
        bindClickListeners();
        progressDialog = new LoadingDialog(this, getString(R.string.progress_wait), false);

        // The cached avatar is used only when a non-null, non-empty logo URL is stored; otherwise
        // the layout's default image stays.
        String logoUrl = PreferenceHelper.getInstance(this).getString(UserPrefKey.LOGO_URL.toString());
        if (logoUrl != null && !logoUrl.equals(""))
            Glide.a(this).a(LoginChecker.buildUrl(logoUrl)).a(new AvatarTransform(this, 1, getResources().getColor(R.color.photo_border_color))).a(R.drawable.login_avatar).b(R.drawable.login_avatar).a(photoImage);
    }



    /**
     * Opens the system crop activity with a 1:1 aspect ratio and a 300x300 output. Because of
     * "return-data", the cropped bitmap comes back inline in the result extras under "data", where
     * the requestCodeCrop branch of onActivityResult reads it.
     */
    private void cropImage(Uri before) {
        Intent intent = new Intent("com.android.camera.action.CROP");//打开系统自带的裁剪图片的intent
        // From API 24 the uri passed in is a content uri, so the crop activity is granted read and
        // write access to it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(before, "image/*");
        // 下面这个crop=true是设置在开启的图片裁剪页面可以对图片进行裁剪。如果不设置，那么开启的图片裁剪页面只是一个选择图片页面。
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCodeCrop);
    }


    /**
     * Every one of these views reports to onClick, which switches on the view id.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        myNameLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        photographButton.setOnClickListener(this);
        photoFromImagesButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
    }


    /**
     * Asks the camera app to write the full-size capture to photoPath instead of returning a
     * thumbnail.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoUri = FileProvider.getUriForFile(this, "com.quarero.carnet.m.main", photoFile());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile()));
        }
        startActivityForResult(intent, requestCodeCamera);
    }

    /**
     * Opens the gallery limited to images; the chosen item's uri comes back through data.getData()
     * under requestCodePick.
     */
    private void pickPhoto() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCodePick);
    }

    /**
     * Returns a new File for the same fixed path on each call.
     */
    private File photoFile() {
        return new File(photoPath);
    }




    /**
     * Sends the nickname shown right now. The edited name is not read back from a result; onResume
     * reloads USER_NICK_NAME from preferences when this screen comes back to the front.
     */
    private void openNickNameEditor() {

        Intent intent = new Intent(this, ChangeNickNameActivity.class);
        intent.putExtra(CommonConstants.NICK_NAME, myNameText.getText().toString());
        startActivity(intent);

    }


    @Override
    public void initViews() {
        super.initViews();
        photoLayout = (RelativeLayout) findViewById(R.id.photo_rl);
        myNameLayout = (RelativeLayout) findViewById(R.id.my_name_rl);
        changePasswordLayout = (RelativeLayout) findViewById(R.id.change_password_rl);
        phoneLayout = (RelativeLayout) findViewById(R.id.phone_rl);
        changePhotoLayout = (LinearLayout) findViewById(R.id.change_photo_ll);
        logoutButton = (Button) findViewById(R.id.logout);
        photographButton = (Button) findViewById(R.id.photograph_btn);
        photoFromImagesButton = (Button) findViewById(R.id.photo_from_images_btn);
        myNameText = (TextView) findViewById(R.id.my_name_tv);
        phoneText = (TextView) findViewById(R.id.phone_tv);
        closeView = findViewById(R.id.close_v);
        photoImage = (ImageView) findViewById(R.id.photo_img);
        myNameTitleText = (TextView) findViewById(R.id.my_name_title_tv);
        // titleText comes from BaseActivity, so super.initViews must run first.
        titleText.setText(getString(R.string.my_info));

        final PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(this);
        String userName = preferenceHelper.getString(UserPrefKey.USER_NAME.toString());
        // The number is formatted only when USER_NAME is exactly 11 characters long, such as an
        // 11-digit mobile number. Any other length leaves phoneText as the layout defines it.
        if (userName != null && userName.length() == 11) {
            phoneText.setText(PhoneFormatter.format(userName));
        }
        String logoUrl = PreferenceHelper.getInstance(this).getString(UserPrefKey.LOGO_URL.toString());
        if (logoUrl != null && !logoUrl.equals(""))
            Glide.a(this).a(LoginChecker.buildUrl(logoUrl)).b(R.drawable.login_avatar).a(R.drawable.login_avatar).b();
    }

    /**
     * Stores the uploaded file's URL as the user's logo through updateLogoUrl. On failure it shows
     * a message and dismisses the dialog. On success the dialog stays up until refreshUserInfo
     * finishes.
     */
    public void uploadLogo(String logoUrl) {
        Request.LogoUrl logoUrlRequest = new Request.LogoUrl();
        logoUrlRequest.userToken = PreferenceHelper.getInstance(this).getString(UserPrefKey.USER_TOKEN.toString());
        logoUrlRequest.logoUrl = logoUrl;
        ApiClient.getInstance().updateLogoUrl(logoUrlRequest, new ApiCallback2<Response>() {
            @Override
            public void onFailure(Response response) {
                super.onFailure(response);
                // A non-empty server message is preferred; a null response or empty message falls
                // back to the generic server_error text.
                if (response != null && response.returnErrMsg != null && !response.returnErrMsg.equals("")) {
                    ToastUtil.show(MyInfoActivity.this, response.returnErrMsg);

                } else {
                    ToastUtil.show(MyInfoActivity.this, getResources().getString(R.string.server_error));

                }
                // Checking isFinishing avoids touching the dialog after the activity has begun
                // finishing.
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(Response o, boolean success) {
                ToastUtil.show(MyInfoActivity.this, getString(R.string.upload_photo_success));
                refreshUserInfo();
            }
        });
    }

    /**
     * Works in two steps: it gets an upload token for the "USER" scope, then uploads the file at
     * photoPath with that token. When the upload completes it passes the stored URL on to
     * uploadLogo.
     */
    public void uploadPhoto() {

        // The dialog stays visible through the token request, the upload and the logo update,
        // until one of the later callbacks dismisses it.
        if (!progressDialog.isShowing())
            progressDialog.show();
        ApiClient.getInstance().getUploadToken(PreferenceHelper.getInstance(this).getString(UserPrefKey.USER_TOKEN.toString()), "USER", new ApiCallback2<Response.UploadToken>() {
            @Override
            public void onSuccess(Response.UploadToken uploadToken, boolean success) {
                if (isFinishing()) {
                    return;
                }
                if (uploadToken != null && uploadToken.uploadToken != null && !uploadToken.equals("")) {
                    UploadItem uploadItem = new UploadItem();
                    uploadItem.filePath = photoPath;
                    // A random UUID key gives each upload its own stored object, even though the
                    // local file name never changes.
                    uploadItem.key = UUID.randomUUID().toString();
                    Uploader uploader = new Uploader(uploadItem, uploadToken.uploadToken);
                    uploader.setListener(new Uploader.UploadListener() {
                        @Override
                        public void onStart(final Uploader sender) {

                        }

                        @Override
                        public void onProgress(final Uploader sender) {

                        }

                        @Override
                        public void onFailure(final Uploader sender) {
                            // Each uploader callback checks isFinishing before touching the dialog
                            // or showing a toast.
                            if (isFinishing()) {
                                return;
                            }
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            ToastUtil.show(MyInfoActivity.this,
                                    getResources().getString(R.string.server_error));
                        }

                        @Override
                        public void onComplete(final Uploader sender) {
                            if (isFinishing()) {
                                return;
                            }
                            // A missing sender or item ends the chain here, so the dialog is
                            // dismissed and nothing more is sent.
                            if (sender == null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                return;
                            }
                            UploadItem item = sender.item;
                            if (item == null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                return;
                            }
                            String url = item.url;
                            // A non-empty URL moves on to uploadLogo and keeps the dialog up. An
                            // empty URL ends the chain silently apart from dismissing the dialog.
                            if (url != null && !url.equals("")) {
                                uploadLogo(url);
                            } else {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onCancel(final Uploader uploader) {
                        }
                    });
                    uploader.start();
                }
            }

            @Override
            public void onFailure(Response response) {
                super.onFailure(response);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // After the dialog is dismissed, ApiErrorHandler is left to report the token
                    // failure.
                    ApiErrorHandler.handle(MyInfoActivity.this, response, null);
                }
            }
        });
    }

    /**
     * Requests the first page (cursorId 0, pageSize 10) of the user's topic list, whose response
     * carries logoUrl. It uses that field to refresh the cached and shown avatar, and it is the
     * final step of the upload chain.
     */
    public void refreshUserInfo() {
        Request.GetUserTopicList getUserTopicListRequest = new Request.GetUserTopicList();
        getUserTopicListRequest.userId = PreferenceHelper.getInstance(this).getInt(UserPrefKey.USER_ID.toString());
        getUserTopicListRequest.cursorId = 0L;
        getUserTopicListRequest.pageSize = 10;
        ApiClient.getInstance().getUserTopicList(getUserTopicListRequest, new ApiCallback2<Response.GetUserInfoList>() {
            @Override
            public void onSuccess(Response.GetUserInfoList userInfoList, boolean success) {
                if (isFinishing()) {
                    return;
                }

                if (userInfoList != null) {

                    // The URL is stored before the empty check, so whatever the server returns
                    // replaces the cached LOGO_URL, even an empty value.
                    PreferenceHelper.getInstance(MyInfoActivity.this).putString(UserPrefKey.LOGO_URL.toString(), userInfoList.logoUrl);
                    String logoUrl = userInfoList.logoUrl;
                    if (logoUrl != null && !logoUrl.equals(""))
                        Glide.a(MyInfoActivity.this).a(LoginChecker.buildUrl(logoUrl))
                                .a(new AvatarTransform(MyInfoActivity.this)).a(R.drawable.sns_default_avatar).b(R.drawable.sns_default_avatar).a(photoImage);
                }
                // The dialog is dismissed whether or not userInfoList was null, which closes the
                // upload chain.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Response response) {
                super.onFailure(response);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
            }
        });
    }

    /**
     * Asks for confirmation first; only the exit button calls logout, and cancel just closes the
     * dialog.
     */
    public void showLogoutDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setGravity(Gravity.CENTER);
        dialog.setTextSize(20.0f);
        dialog.setContent(null, getString(R.string.logout_title),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.exit2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        logout();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Sends the device token, stored under the plain key "token", together with the user token to
     * the logout API. Both callbacks then run the same local sign-out.
     */
    public void logout() {
        if (!progressDialog.isShowing())
            progressDialog.show();
        Request.Logout logoutRequest = new Request.Logout();
        logoutRequest.deviceToken = PreferenceHelper.getInstance(this).getString("token");
        logoutRequest.userToken = PreferenceHelper.getInstance(this).getString(UserPrefKey.USER_TOKEN.toString());
        ApiClient.getInstance().logout(logoutRequest, new ApiCallback2<Response>() {
            @Override
            public void onFailure(Response response) {
                super.onFailure(response);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // On failure the local sign-out still happens, so the user is logged out on
                    // the device even when the server call fails. USER_ID is reset to 0 and the
                    // string fields to "".
                    PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(MyInfoActivity.this);
                    preferenceHelper.putString(UserPrefKey.GENDER.toString(), "");
                    preferenceHelper.putString(UserPrefKey.INTRODUCTION.toString(), "");
                    preferenceHelper.putString(UserPrefKey.LOGO_URL.toString(), "");
                    preferenceHelper.putString(UserPrefKey.USER_NICK_NAME.toString(), "");
                    preferenceHelper.putString(UserPrefKey.REAL_NAME.toString(), "");
                    preferenceHelper.putInt(UserPrefKey.USER_ID.toString(), 0);
                    preferenceHelper.putString(UserPrefKey.USER_NAME.toString(), "");
                    preferenceHelper.putString(UserPrefKey.USER_TOKEN.toString(), "");
                    TransferManager.getInstance().release();
                    finish();
                }
            }

            @Override
            public void onSuccess(Response o, boolean success) {
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // This block matches the failure branch; a new cached user field has to be
                    // cleared in both places.
                    PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(MyInfoActivity.this);
                    preferenceHelper.putString(UserPrefKey.GENDER.toString(), "");
                    preferenceHelper.putString(UserPrefKey.INTRODUCTION.toString(), "");
                    preferenceHelper.putString(UserPrefKey.LOGO_URL.toString(), "");
                    preferenceHelper.putString(UserPrefKey.USER_NICK_NAME.toString(), "");
                    preferenceHelper.putString(UserPrefKey.REAL_NAME.toString(), "");
                    preferenceHelper.putInt(UserPrefKey.USER_ID.toString(), 0);
                    preferenceHelper.putString(UserPrefKey.USER_NAME.toString(), "");
                    preferenceHelper.putString(UserPrefKey.USER_TOKEN.toString(), "");
                    TransferManager.getInstance().release();
                    finish();
                }
            }

        });
    }

    /**
     * The three request codes form a chain: the camera result and the picked image each go to
     * cropImage, and the crop result is saved to photoPath and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requestCodeCamera: {
                File photo = new File(photoPath);
                // The file the camera just wrote is turned into a uri the same way takePhoto built
                // it, so the crop activity reads the captured image.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(this, "com.quarero.carnet.m.main", photoFile());
                    cropImage(uri);
                } else {
                    cropImage(Uri.fromFile(photo));
                }

                break;
            }
            case requestCodePick:
                // A null intent means nothing was picked, and the chain stops without cropping.
                if (data != null) {
                    cropImage(data.getData());
                }
                break;
            case requestCodeCrop:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The bitmap sits in the "data" extra because cropImage set return-data; a
                        // missing bitmap stops the chain before any upload.
                        Bitmap photo = bundle.getParcelable("data");
                        if (photo != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                            // The directory may be missing when the image came from the gallery,
                            // because only the camera button creates it beforehand.
                            File carnetDir = new File(storageDir);
                            if (!carnetDir.exists()) {
                                carnetDir.mkdir();
                            }
                            // The cropped bitmap overwrites the same photoPath file that
                            // uploadPhoto will read.
                            File photoF = new File(photoPath);
                            try {
                                FileOutputStream fos = new FileOutputStream(photoF);
                                photo.compress(Bitmap.CompressFormat.PNG,
                                        100, fos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Starts the token-then-upload chain from the file that was just
                            // written.
                            uploadPhoto();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Set to false when the photo row opens the avatar menu. onBackPressed uses it to close that
     * menu instead of leaving the screen.
     */
    boolean photoMenuHidden = true;

    /**
     * With the menu marked open, the first back press only hides it and sets the flag again;
     * otherwise the screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (photoMenuHidden)
            finish();
        else if (!photoMenuHidden) {
            photoMenuHidden = true;
            changePhotoLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_rl: {
                // Reveals the camera and gallery menu and records that it is open for
                // onBackPressed.
                changePhotoLayout.setVisibility(View.VISIBLE);
                photoMenuHidden = false;
                break;
            }
            case R.id.my_name_rl:
                openNickNameEditor();
                break;
            case R.id.change_password_rl: {
                // Reuses ForgetPasswordActivity in change-password mode, chosen by the "type"
                // extra.
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                intent.putExtra("type", ActivityExtraType.CHANGE_PASSWORD.toString());
                startActivity(intent);
            }
            break;
            case R.id.logout:
                showLogoutDialog();
                break;
            case R.id.back_rl:
                this.finish();
                break;
            case R.id.photograph_btn: {
                // The directory is created before the camera app is asked to write photoPath
                // inside it.
                File carnetDir = new File(storageDir);
                if (!carnetDir.exists()) {
                    carnetDir.mkdir();
                }
                // If the permission check passes, the camera opens right away. Otherwise the photo
                // is started later from onRequestPermissionsResult under the same code 104.
                if (PermissionHelper.checkPermissions(this, 104, new String[]{Manifest.permission.CAMERA})) {
                    takePhoto();
                    changePhotoLayout.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.photo_from_images_btn: {
                // Picking needs no permission check here, so the menu closes as soon as the
                // gallery is opened.
                pickPhoto();
                changePhotoLayout.setVisibility(View.GONE);
            }
            break;
            case R.id.close_v:
                // Closes the avatar menu when the area outside it is tapped.
                changePhotoLayout.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The nickname is reloaded each time the screen comes back to the front, which picks up edits
     * saved by ChangeNickNameActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        myNameText.setText(PreferenceHelper.getInstance(this).getString(UserPrefKey.USER_NICK_NAME.toString()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.log("FgSelectDevice onRequestPermissionsResult()");
        // The result handling is left to PermissionHelper; the callback below picks up the request
        // code it reports.
        PermissionHelper.handleRequestResult(this, null, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(int requestCode, List<String> denied, boolean neverAskAgain) {

                // It acts only when neverAskAgain is false; code 104 carries on the camera flow
                // that photograph_btn started.
                if (!neverAskAgain) {
                    switch (requestCode) {

                        case 104: {
                            takePhoto();
                            changePhotoLayout.setVisibility(View.GONE);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }
}
