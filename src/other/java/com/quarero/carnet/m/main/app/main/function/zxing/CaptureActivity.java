/*
 * Runs a QR scanning screen that shows a live camera preview with an animated scan line and hint
 * texts picked by the "type" intent extra, then hands a decoded string back to the caller. A code
 * can come from the camera, where handleDecode is entered with a zxing Result, or from a gallery
 * image, which onActivityResult decodes with QrDecoder. Both paths end in handleResult, which
 * returns the text under "SCAN_RESULT" with RESULT_OK. The camera is opened only once both
 * onResume has run and the preview surface exists, tracked by hasSurface. onPause undoes that work
 * in reverse, and back or the back button returns the custom cancel code.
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
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.function.zxing.camera.CameraManager;
import com.quarero.carnet.m.main.app.main.function.zxing.decode.BeepManager;
import com.quarero.carnet.m.main.app.main.function.zxing.decode.CaptureHandler;
import com.quarero.carnet.m.main.app.main.function.zxing.decode.InactivityTimer;
import com.quarero.carnet.m.main.app.main.function.zxing.decode.QrDecoder;
import com.quarero.carnet.m.main.app.main.function.zxing.decode.ToastKit;
import com.quarero.carnet.m.main.app.main.function.zxing.decode.UriPathUtil;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 扫描界面Activity
 */
public final class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = CaptureActivity.class.getSimpleName();
    private CaptureHandler handler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private SurfaceView surfaceView = null;
    private TextView titleText;
    private RelativeLayout containerLayout;
    private RelativeLayout cropLayout;
    private RelativeLayout bottomMaskLayout;
    private TextView versionAlertLink;
    private TextView bottomMaskView;
    private TextView scanTitleText;
    private TextView versionAlertHint;
    private TextView bottomMaskText;
    private TextView rightButton;
    private ImageView scanLine;
    /**
     * Result code for a user cancel, kept apart from Activity.RESULT_CANCELED (0) so callers can
     * tell it from a cancel raised by the system.
     */
    private final int resultCanceled = -10;
    /**
     * Path of the last picked gallery image, reset on every pick before the content query runs.
     */
    private String photoPath = "";
    private CameraManager cameraManager;
    /**
     * Scan window mapped into camera preview coordinates; it stays null until calculateCropRect
     * runs after the camera opens.
     */
    private Rect cropRect = null;
    /**
     * Set true by surfaceCreated and false by surfaceDestroyed, it lets onResume choose between
     * opening the camera now and waiting for the surface callback.
     */
    private boolean hasSurface = false;

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public CaptureActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initHintTexts because the hint setup also changes views such
        // as bottomMaskLayout that the layout must already provide.
        setContentView(R.layout.capture_main);
        initViews();
        initHintTexts();
    }

    public void clickBack(View view) {
        cancelScan();
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        containerLayout = (RelativeLayout) findViewById(R.id.capture_container);
        cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        // The same view id, version_alert_tx, is also bound to versionAlertHint in initHintTexts,
        // so both fields point to one TextView.
        versionAlertLink = (TextView) findViewById(R.id.version_alert_tx);
        bottomMaskView = (TextView) findViewById(R.id.capture_mask_bottom2);
        bottomMaskLayout = (RelativeLayout) findViewById(R.id.capture_mask_bottom2_al);

        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);

        // Moves the scan line from the top of its parent down to 98% of the parent's height, so it
        // stops just short of the bottom edge.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.98f);
        animation.setDuration(4500);
        // A repeat count of -1 repeats forever, and repeat mode 1 (Animation.RESTART) makes each
        // pass jump back to the top instead of reversing.
        animation.setRepeatCount(-1);
        animation.setRepeatMode(1);
        scanLine.startAnimation(animation);

        versionAlertLink.setOnClickListener(this);
    }

    private void initHintTexts() {
        titleText = (TextView) findViewById(R.id.capture_title);
        rightButton = (TextView) findViewById(R.id.capture_right);
        versionAlertHint = (TextView) findViewById(R.id.version_alert_tx);
        scanTitleText = (TextView) findViewById(R.id.scan_title_tx);
        bottomMaskText = (TextView) findViewById(R.id.capture_mask_bottom);
        // The top-right button opens the gallery picker so a QR code can be decoded from a saved
        // image instead of the camera.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });

        //决定界面所要显示的文本
        int scanType = this.getIntent().getIntExtra("type", -1);
        // A missing "type" extra gives -1, which matches no case, so the texts from the layout
        // stay as they are. Cases 3 to 5 hide the lower hint and show bottomMaskLayout instead.
        switch(scanType) {
            case 0:
                SpannableString qrIndicator = new SpannableString("请点击车载飞鸿通首页【  按钮】扫描添加");
                // The span covers index 11, the first of the two spaces inside the brackets, so
                // the QR icon is drawn in place of that space and is centred on the text line by
                // CenteredImageSpan.
                qrIndicator.setSpan(new CenteredImageSpan(this, R.drawable.scan_qr_code), 11, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                scanTitleText.setText(qrIndicator);
                bottomMaskText.setText("也可从产品说明书内的APP二维码扫描");
                break;
            case 1:
                scanTitleText.setText("请扫描产品说明书内的APP二维码添加");
                bottomMaskText.setText("");
                break;
            case 2:
                scanTitleText.setText("请在后视镜飞鸿通首页扫描二维码添加");
                bottomMaskText.setText("也可从产品说明书内的APP二维码扫描");
                break;
            case 3:
                scanTitleText.setText("请按照车载飞鸿通连接帮助扫描连接");
                bottomMaskText.setVisibility(View.INVISIBLE);
                bottomMaskLayout.setVisibility(View.VISIBLE);
                break;
            case 4: //行驶记录仪扫描二维码绑定列表
                titleText.setText("设备绑定");
                scanTitleText.setText("请从记录仪设置列表进入二维码选项扫描飞鸿通二维码即可绑定");
                bottomMaskText.setVisibility(View.INVISIBLE);
                versionAlertHint.setVisibility(View.INVISIBLE);
                rightButton.setVisibility(View.INVISIBLE);
                bottomMaskLayout.setVisibility(View.VISIBLE);
                break;
            case 5: //添加行车记录仪
                titleText.setText("添加记录仪");
                scanTitleText.setText("请扫描产品说明书或设备中的二维码添加");
                bottomMaskText.setVisibility(View.INVISIBLE);
                versionAlertHint.setVisibility(View.INVISIBLE);
                rightButton.setVisibility(View.INVISIBLE);
                bottomMaskLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    protected void pickImage() {
        Intent openAlbumIntent = new Intent();

        // Below KitKat the generic GET_CONTENT picker is used. From KitKat on, OPEN_DOCUMENT opens
        // the system document picker.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            openAlbumIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        openAlbumIntent.setType("image/*");

        // Request code 110 is the value that onActivityResult matches to decode the picked image.
        this.startActivityForResult(Intent.createChooser(openAlbumIntent, "选择二维码图片"), 110);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here so it goes through cancelScan and returns the custom cancel code
        // with an empty result, not the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            cancelScan();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                    // Asks the content provider for the file-system path in the "_data" column of
                    // the picked image's URI.
                    String[] proj = { "_data" };
                    Cursor cursor = null;
                    photoPath = "";
                    try {
                        cursor = this.getContentResolver().query(data.getData(), proj, null, null, null);
                        // If the cursor is empty or the query throws, photoPath stays "", never an
                        // earlier pick's path. decodeFile still runs with that value.
                        if (cursor.moveToFirst()) {
                            photoPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));

                            //有些手机无法读些字段,
                            if (photoPath == null) {
                                // When the provider returns null for "_data", UriPathUtil resolves
                                // a path from the URI instead.
                                photoPath = UriPathUtil.getPath(this.getApplicationContext(), data.getData());
                                Log.w(TAG, "photo-path == null");
                            }
                            Log.i(TAG, "photo-path:" + photoPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The cursor is closed in every case, including when the query or the
                        // column lookup throws.
                        if (cursor != null)
                            cursor.close();
                    }

                    QrDecoder.decodeFile(photoPath, new QrDecoder.DecodeCallback() {
                        @Override
                        public void onDecoded(Result qrResult) {
                            //如果未识别到二维码,提示用户
                            if (qrResult == null) {
                                // The callback may run on a thread without a Looper, so the
                                // toast is shown on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastKit.show(CaptureActivity.this, "未识别到二维码");
                                    }
                                });
                            } else {
                                Log.i(TAG, qrResult.toString());
                                // The raw zxing text goes through QrDecoder.parseResult first, so
                                // image picks can yield a different string than camera scans,
                                // which pass getText() straight on.
                                String decodeResult = QrDecoder.parseResult(qrResult.toString());
                                handleResult(decodeResult);
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The CameraManager is built once and then reused across resumes; only its driver is
        // opened and closed with each resume and pause.
        if (cameraManager == null)
            cameraManager = new CameraManager(getApplication());

        // If the surface survived the pause, the camera is opened now. Otherwise surfaceCreated
        // opens it once the surface is ready.
        if (hasSurface)
            initCamera(surfaceView.getHolder());
        else
            surfaceView.getHolder().addCallback(this);

        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        // The decode handler is stopped before the camera driver is closed. It is then nulled so
        // that initCamera or handleResult builds a new one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }

        inactivityTimer.onPause();
        beepManager.close();
        // Closing the driver lets the next onResume open it again, since initCamera skips the open
        // while isOpen() is true.
        cameraManager.closeDriver();

        // The callback stays registered while a surface exists, so surfaceDestroyed can still
        // clear hasSurface. Without a surface it is removed, and onResume adds it again.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (surfaceView != null)
            surfaceView.getHolder().removeCallback(this);

        // Shuts the inactivity timer down for good, while onPause only pauses it.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged; initCamera then throws IllegalStateException for it.
        if (holder == null)
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");

        // The flag keeps a second surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void handleDecode(Result rawResult, Bundle bundle) {
        // Each successful camera decode resets the inactivity timer and plays the beep and
        // vibration before the text is returned.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();

        handleResult(rawResult.getText());
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null)
            throw new IllegalStateException("No SurfaceHolder provided");

        // A late surface callback can arrive while the driver is already open, so in that case the
        // open is skipped and only a warning is logged.
        if (cameraManager.isOpen())
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
        else {
            try {
                cameraManager.openDriver(surfaceHolder);
                // onPause sets handler to null, so a new CaptureHandler is built on the first open
                // after each resume.
                if (handler == null)
                    handler = new CaptureHandler(this, cameraManager, 768);

                // The crop rectangle is worked out only after the driver is open, because it reads
                // the camera resolution.
                calculateCropRect();
            } catch (IOException e) {
                // Any IOException or RuntimeException from opening the camera leads to the
                // permission dialog, and that dialog always finishes the activity.
                Log.w(TAG, e);
                showCameraPermissionDialog();
            } catch (RuntimeException e) {
                Log.w(TAG, "Unexpected error initializing camera", e);
                showCameraPermissionDialog();
            }
        }
    }

    private void showCameraPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("相机未授权,请去'设置'-'权限管理'中打开相机权限");
        // Both confirming and cancelling the dialog close the scanner, so the camera is never
        // retried from here.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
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

    public Rect getCropRect() {
        return cropRect;
    }

    private void calculateCropRect() {
        //处理扫描范围
        int sourceWidth = cameraManager.getCameraResolution().y;
        int sourceHeight = cameraManager.getCameraResolution().x;

        int[] scanLineLocation = new int[2];
        cropLayout.getLocationInWindow(scanLineLocation);
        int scanX0 = scanLineLocation[0];
        // getLocationInWindow includes the status bar, but the container does not, so the bar
        // height is taken off to get the offset inside the container.
        int scanY0 = scanLineLocation[1] - getStatusBarHeight();
        int scanWith = this.cropLayout.getWidth();
        int scanHeight = this.cropLayout.getHeight();

        int screenWidth = containerLayout.getWidth();
        int screenHeight = containerLayout.getHeight();

        // Screen positions and sizes are scaled to preview pixels, multiplying before dividing to
        // keep integer precision. For example, with resolution 1920x1080, a 720x1280 container and
        // a 400x400 crop view at 160,400 the values are left=160*1080/720=240,
        // top=400*1920/1280=600 and size 600x600, so cropRect is (240,600,840,1200).
        int left = scanX0 * sourceWidth / screenWidth;
        int top = scanY0 * sourceHeight / screenHeight;

        int realWidth = sourceWidth * scanWith / screenWidth;
        int realHeight = sourceHeight * scanHeight / screenHeight;

        cropRect = new Rect(left, top, left + realWidth, top + realHeight);
    }

    /**
     * 通过反射获取状态栏高度,获取失败时返回0
     * @return 状态栏高度
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            // Reads the public status_bar_height field of the internal dimen class to get the
            // resource id, then turns it into pixels. Any failure leaves the result at 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int position = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public void handleResult(String decodeResult) {
        if(isValidResult(decodeResult)) {
            // The decoded text goes back under "SCAN_RESULT" with RESULT_OK, the key that
            // cancelScan also uses, but with an empty value there.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("SCAN_RESULT", decodeResult);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else { //扫描结果无效,弹出提示
            try {
                ToastKit.show(this, "未识别到二维码");
                Thread.sleep(2000);
                if (handler == null) {
                    handler = new CaptureHandler(this, cameraManager, 768);
                }
                handler.restartPreviewAndDecode();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //二维码识别结果验证,目前均视为有效
    private boolean isValidResult(String decodeResult) {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Tapping the version hint toggles the lower mask text between VISIBLE and INVISIBLE, so
        // the layout around it does not shift.
        if(view.getId() == R.id.version_alert_tx) {
            if(bottomMaskView.getVisibility() == View.VISIBLE) {
                bottomMaskView.setVisibility(View.INVISIBLE);
            } else {
                bottomMaskView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Image span that centres its drawable vertically on the text line instead of sitting it on
     * the baseline.
     */
    public class CenteredImageSpan extends ImageSpan {
        public CenteredImageSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt metricsInt) {
            Drawable drawable = getDrawable();
            Rect bounds = drawable.getBounds();

            if (metricsInt != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = bounds.bottom - bounds.top;

                int centerY = drHeight / 2;
                int top = centerY - (fontHeight / 4);
                int bottom = centerY + (fontHeight / 4);

                metricsInt.ascent = -bottom;
                metricsInt.top = -bottom;
                metricsInt.bottom = top;
                metricsInt.descent = top;
            }
            return bounds.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // This sum equals 2y+ascent+descent, so halving it gives the vertical middle of the
            // glyph box around baseline y. For example, y=100, ascent=-30 and descent=8 give
            // centerY 89, and a drawable 60 high is moved to transY 59.
            int fontHeight = fmPaint.descent + y + fmPaint.ascent + y;
            int centerY = fontHeight / 2;
            int drHeight = drawable.getBounds().bottom;
            int transY = centerY - (drHeight / 2);
            // The canvas state is saved and restored so the translation does not affect text drawn
            // after the span.
            canvas.save();
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    private void cancelScan() {
        Intent resultIntent = new Intent();
        // An empty "SCAN_RESULT" is still sent, so callers reading the extra get an empty string
        // rather than a missing key.
        resultIntent.putExtra("SCAN_RESULT", "");
        setResult(resultCanceled, resultIntent);
        finish();
    }
}
