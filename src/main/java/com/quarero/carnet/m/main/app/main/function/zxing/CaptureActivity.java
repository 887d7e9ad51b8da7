/*
 * Camera-based QR scanner that can also decode a QR image picked from the gallery, and returns the
 * text to its caller through the SCAN_RESULT extra. The camera opens only once the preview surface
 * exists: onResume opens it directly when a surface is still alive, and otherwise waits for
 * surfaceCreated, with hasSurface keeping the open from happening twice. After opening, initCamera
 * builds the decode handler and maps the on-screen crop frame into camera pixels, which the
 * decoder reads back through getCropRect. Camera and gallery results both end in doResult, which
 * finishes with RESULT_OK. Back and the back button finish with a custom cancel code and an empty
 * result. An intent extra, type, picks the prompt texts and which controls are shown.
 */
package com.quarero.carnet.m.main.app.main.function.zxing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.LogUtils;
import com.google.zxing.Result;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.function.zxing.camera.CameraManager;
import com.quarero.carnet.m.main.app.main.function.zxing.tools.BeepManager;
import com.quarero.carnet.m.main.app.main.function.zxing.tools.CaptureActivityHandler;
import com.quarero.carnet.m.main.app.main.function.zxing.tools.InactivityTimer;
import com.quarero.carnet.m.main.app.main.function.zxing.tools.ScanningImageTools;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.carnet.m.main.app.main.function.zxing.tools.Utils;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Scans QR codes with the camera or from a picked image
 *
 */
public final class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final int REQUEST_PICK_IMAGE = 110;
    private static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * Result code for a cancelled scan, distinct from RESULT_OK's -1 and from RESULT_CANCELED's 0.
     */
    private final int cancelResultCode = -10;

    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private CaptureActivityHandler captureHandler;
    private CameraManager cameraManager;

    /**
     * Tracks whether the preview surface currently exists. It is set in surfaceCreated and cleared
     * in surfaceDestroyed.
     */
    private boolean hasSurface;

    private SurfaceView previewView = null;
    private RelativeLayout containerLayout;
    private RelativeLayout cropLayout;
    private ImageView scanLineView;
    private TextView versionAlertText;
    private TextView maskBottom2Text;
    private TextView titleText;
    private TextView rightText;
    private TextView versionAlertTextView;
    private TextView scanTitleText;
    private RelativeLayout maskBottom2Layout;
    private TextView maskBottomText;

    public static String getTag() {
        return TAG;
    }

    private void cancelAndFinish() {
        Intent resultIntent = new Intent();
        // An empty SCAN_RESULT goes with the cancel code, so callers always find the extra.
        resultIntent.putExtra("SCAN_RESULT", "");
        setResult(cancelResultCode, resultIntent);
        finish();
    }

    private void showCameraPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("相机未授权,请去'设置'-'权限管理'中打开相机权限");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Both OK and cancel finish the activity, since no scan can run without the
                // camera.
                CaptureActivity.this.finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                CaptureActivity.this.finish();
            }
        });
        builder.show();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A surface callback arriving after the camera was already opened is ignored instead of
        // reopening the driver.
        if (cameraManager.isOpen()) {
            LogUtils.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                // The handler is created only once per camera session; onPause nulls it so the
                // next open builds a fresh one.
                captureHandler = new CaptureActivityHandler(this, cameraManager, 768);
            }
            // Runs after openDriver because it needs the camera resolution; any layout or math
            // failure is a RuntimeException and lands in the catch below.
            calculateCropRect();
        } catch (IOException ioe) {
            LogUtils.w(TAG, ioe);
            // Open failures of either kind show the permission dialog, which ends the activity.
            showCameraPermissionDialog();
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "Unexpected error initializing camera", e);
            showCameraPermissionDialog();
        }
    }


    private void initViews() {
        previewView = (SurfaceView) findViewById(R.id.capture_preview);
        containerLayout = (RelativeLayout) findViewById(R.id.capture_container);
        cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLineView = (ImageView) findViewById(R.id.capture_scan_line);
        versionAlertText = (TextView) findViewById(R.id.version_alert_tx);
        maskBottom2Text = (TextView) findViewById(R.id.capture_mask_bottom2);
        maskBottom2Layout = (RelativeLayout) findViewById(R.id.capture_mask_bottom2_al);

        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        // Moves the scan line from the top to 98% of its parent's height, keeping it inside the
        // frame.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.98f);
        // Each 4.5 second sweep restarts from the top, forever.
        animation.setDuration(4500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanLineView.startAnimation(animation);
        versionAlertText.setOnClickListener(this);
    }

    private void calculateCropRect() {
        // The resolution's axes are swapped because the camera reports a landscape size while the
        // screen is portrait.
        int width = cameraManager.getCameraResolution().y;
        int height = cameraManager.getCameraResolution().x;
        int[] location = new int[2];
        cropLayout.getLocationInWindow(location);

        int cropLeft = location[0];
        // The window location includes the status bar, so its height is subtracted to get a
        // position relative to the container.
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = cropLayout.getWidth();
        int cropHeight = cropLayout.getHeight();
        int containerWidth = containerLayout.getWidth();
        int containerHeight = containerLayout.getHeight();

        // Scales screen pixels to camera pixels, multiplying before dividing to limit truncation.
        // With a 1920x1080 resolution, a 720x1280 container and a 480x480 frame at (120, 300): x =
        // 120*1080/720 = 180, y = 300*1920/1280 = 450, w = h = 720, giving Rect(180, 450, 900,
        // 1170).
        int x = cropLeft * width / containerWidth;
        int y = cropTop * height / containerHeight;
        int w = cropWidth * width / containerWidth;
        int h = cropHeight * height / containerHeight;

        cropRect = new Rect(x, y, w + x, h + y);
    }

    /**
     * Stays null until the camera first opens, so getCropRect returns null before that.
     */
    private Rect cropRect = null;

    private int getStatusBarHeight() {
        try {
            // Reads the system status bar dimension id through reflection on the platform's
            // internal R class.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure yields 0, so the crop top is then taken without the status bar
        // offset.
        return 0;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    /**
     * Handle scan result
     */
    public void handleDecode(Result result, Bundle bundle) {
        // Resets the inactivity timer, then beeps or vibrates before handing the text to doResult.
        inactivityTimer.onActivity();
        String resultString = result.getText();
        beepManager.playBeepSoundAndVibrate();
        doResult(resultString);
    }

    private String photoPath = "";

    public void doResult(String result) {
        // checkResult returns true for every input, so any decoded text becomes the result.
        if (checkResult(result)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("SCAN_RESULT", result);
            // RESULT_OK plus SCAN_RESULT is the success contract with the caller.
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            try {
                ToastUtils.showToast(CaptureActivity.this, "未识别到二维码");
                // On a rejected result, the toast is followed by a two second wait on the calling
                // thread before decoding restarts.
                Thread.sleep(2000);
                // The handler is rebuilt if onPause dropped it, so restarting cannot hit null.
                if (captureHandler == null) {
                    captureHandler = new CaptureActivityHandler(CaptureActivity.this, cameraManager, 768);
                }
                captureHandler.restartPreviewAndDecode();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick is handled; a cancelled picker leaves the scanner as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = null;
                    photoPath = "";
                    try {
                        // A null data intent throws here, and the catch below leaves photoPath
                        // empty.
                        cursor = getContentResolver().query(data.getData(),
                                proj, null, null, null);
                        if (cursor.moveToFirst()) {
                            int idx = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            photoPath = cursor.getString(idx);

                            // When the media DATA column is null for the picked URI, Utils.getPath
                            // is asked to resolve a file path instead.
                            if (photoPath == null) {
                                photoPath = Utils.getPath(getApplicationContext(),
                                        data.getData());
                                LogUtils.w(TAG, "photo-path == null");
                            }
                            LogUtils.i(TAG, "photo-path:" + photoPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Runs even if the query failed, and photoPath is then empty, never an earlier
                    // pick's path.
                    ScanningImageTools.scanningImage(photoPath, new ScanningImageTools.IZCodeCallBack() {

                        @Override
                        public void ZCodeCallBackUi(Result content) {
                            if (content == null) {
                                // Posted to the main thread, so the callback's thread ends.
                                ToastUtils.showShortSafe("未识别到二维码");
                            } else {
                                LogUtils.i(CaptureActivity.getTag(), content.toString());
                                // The decoded content is passed through ScanningImageTools.recode
                                // before use, then takes the same path as a camera scan.
                                String result = ScanningImageTools.recode(content.toString());
                                doResult(result);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 自定义检查二维码合法性
     */
    private boolean checkResult(String reslut) {
        // The parameter is unused; every result is accepted.
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_main);
        initViews();
        initTitleViews();
    }

    @Override
    public void onDestroy() {
        if (previewView != null) {
            previewView.getHolder().removeCallback(this);
        }
        // Stops the inactivity timer for good; onPause only pauses it.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is answered on key down with the cancel result instead of the default finish, so
        // the caller sees the custom code.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            cancelAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The decode handler is stopped and dropped before the camera is closed. initCamera
        // creates a new one on the next resume.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        // The camera closes after the decode handler stops, so no decode is still using it.
        cameraManager.closeDriver();
        // Without a surface, the callback is removed so a later surfaceCreated does not open the
        // camera while paused; onResume adds it back.
        if (!hasSurface) {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The CameraManager is created once and reused across pause and resume.
        if (cameraManager == null) {
            cameraManager = new CameraManager(getApplication());
        }
        // A surface that outlived the pause can be used at once; otherwise the open waits for
        // surfaceCreated.
        if (hasSurface) {
            initCamera(previewView.getHolder());
        } else {
            previewView.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            LogUtils.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag keeps a repeated callback from opening the camera again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes; the camera itself is closed in onPause.
        hasSurface = false;
    }

    public void restartPreviewAfterDelay(long delayMS) {
        if (captureHandler != null) {
            // Does nothing while paused, when the handler is null.
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.version_alert_tx:
                // The version alert text toggles the second bottom hint between visible and
                // invisible.
                if (maskBottom2Text.getVisibility() == View.VISIBLE) {
                    maskBottom2Text.setVisibility(View.INVISIBLE);
                } else {
                    maskBottom2Text.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    //用图片替换文本中的指定字符
    public class QrIcm extends ImageSpan {
        public QrIcm(Context context, int resourceId) {
            super(context, resourceId);
        }

        //将图片与文字垂直居中绘制
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable d = getDrawable();
            Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
            // Ascent is negative, so (2y + descent + ascent) / 2 is the text's vertical middle;
            // half the drawable's height is then taken off. With y = 100, ascent = -40, descent =
            // 10 and a 30 px tall drawable: (200 - 30) / 2 = 85, minus 15, so it draws from 70 to
            // 100.
            int height = (y + y + metricsInt.descent + metricsInt.ascent) / 2 - d.getBounds().bottom / 2;
            canvas.save();
            canvas.translate(x, height);
            d.draw(canvas);
            canvas.restore();
        }

        //返回图片宽度，并调整行高
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            // Line metrics are changed only when the layout asks for them with a non-null fm.
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = (rect.bottom - rect.top) / 2;
                // A quarter of the font height shifts the image up. With top -44, bottom 12 and a
                // 40 px drawable: fontHeight 56, centerY 14, drHeight 20, so ascent and top become
                // -34 and bottom and descent become 6.
                int centerY = fontHeight / 4;

                fm.ascent = -drHeight - centerY;
                fm.top = fm.ascent;
                fm.bottom = drHeight - centerY;
                fm.descent = drHeight - centerY;
            }
            // The drawable's right bound is used as the span's width.
            return rect.right;//宽
        }
    }

    private void initTitleViews() {
        titleText = (TextView) findViewById(R.id.capture_title);
        rightText = (TextView) findViewById(R.id.capture_right);
        versionAlertTextView = (TextView) findViewById(R.id.version_alert_tx);
        scanTitleText = (TextView) findViewById(R.id.scan_title_tx);
        maskBottomText = (TextView) findViewById(R.id.capture_mask_bottom);
        //打开相册中图片的事件监听
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectQCoder();
            }
        });


        // A missing type extra gives -1, which leaves the layout's default texts unchanged.
        switch (getIntent().getIntExtra("type", -1)) {
            case 0:
                String infoText = "请点击车载钛马星首页【" + "  按钮】" + "扫描添加";
                SpannableString sb = new SpannableString(infoText);
                // Index 11 is the first of the two spaces after the opening bracket, so that
                // single character is drawn as the scan icon.
                sb.setSpan(new QrIcm(CaptureActivity.this, R.drawable.scan_qr_code), 11, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                scanTitleText.setText(sb);
                maskBottomText.setText("也可从产品说明书内的APP二维码扫描");
                break;
            case 1:
                scanTitleText.setText("请扫描产品说明书内的APP二维码添加");
                maskBottomText.setText("");
                break;
            case 2:
                scanTitleText.setText("请在后视镜钛马星首页扫描二维码添加");
                maskBottomText.setText("也可从产品说明书内的APP二维码扫描");
                break;
            case 3:
                scanTitleText.setText("请按照车载钛马星连接帮助扫描连接");
                maskBottomText.setVisibility(View.INVISIBLE);
                maskBottom2Layout.setVisibility(View.VISIBLE);
                break;
            case 4:
                titleText.setText("设备绑定");
                scanTitleText.setText("请从记录仪设置列表进入二维码选项扫描钛马星二维码即可绑定");
                maskBottomText.setVisibility(View.INVISIBLE);
                versionAlertTextView.setVisibility(View.INVISIBLE);
                // Types 4 and 5 hide the album button, so these scans work only through the
                // camera.
                rightText.setVisibility(View.INVISIBLE);
                maskBottom2Layout.setVisibility(View.VISIBLE);
                break;
            case 5:
                titleText.setText("添加记录仪");
                scanTitleText.setText("请扫描产品说明书或设备中的二维码添加");
                maskBottomText.setVisibility(View.INVISIBLE);
                versionAlertTextView.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.INVISIBLE);
                maskBottom2Layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void clickBack(View view) {
        cancelAndFinish();
    }


    //点击打开相册中的二维码图片
    public void selectQCoder() {
        Intent innerIntent = new Intent();
        // Before KitKat the picker uses GET_CONTENT; later versions use OPEN_DOCUMENT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            innerIntent.setAction(Intent.ACTION_GET_CONTENT);

        } else {
            innerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);

        }
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
        // The pick comes back to onActivityResult under REQUEST_PICK_IMAGE.
        startActivityForResult(wrapperIntent, REQUEST_PICK_IMAGE);
    }

}
