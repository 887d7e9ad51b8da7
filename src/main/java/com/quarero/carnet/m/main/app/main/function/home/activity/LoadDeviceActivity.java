/*
 * Binds a device by a four-digit code that comes either from a QR scan or from a custom on-screen
 * keyboard. The scan path checks camera permission, launches CaptureActivity for a result, and
 * parses the returned text in onActivityResult. The keyboard path hands the typed code back
 * through keyCallback. Both paths end in bindDevice, which asks PluginManage to activate the
 * plugin for that code and closes the screen with RESULT_OK on success.
 */
package com.quarero.carnet.m.main.app.main.function.home.activity;

import android.Manifest;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManage;
import com.quarero.carnet.m.main.app.main.function.zxing.CaptureActivity;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.carnet.ui.main.app.main.view.CodeEditText;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.KeyboardKit;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.List;
import java.util.regex.Pattern;

public class LoadDeviceActivity extends BaseActivity implements KeyboardKit.CustomCallback {
    /**
     * Target of the custom keyboard; after a scan that yields the fixed code, it also shows that
     * code.
     */
    private CodeEditText codeEdit;
    private KeyboardKit keyboardKit;

    /**
     * Result code from the scanner that makes this screen finish as well.
     */
    private final int resultError = -10;
    private int scanRequestCode = 100;
    /**
     * Request code passed to LitePermissions and matched again in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 0x1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_device);
        // initViews must run first because it creates keyboardKit, which initKeyboard then
        // configures.
        initViews();
        initKeyboard();
    }

    public void initViews() {
        KeyboardView keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
        codeEdit = (CodeEditText) findViewById(R.id.edit_code);
        keyboardKit = new KeyboardKit(this, keyboardView);
    }

    public void initKeyboard() {
        keyboardKit.setEditText(codeEdit);
        keyboardKit.setKeyboardLayout(R.xml.keyboard_confirm);
        // Makes keyCallback receive the code entered on the keyboard.
        keyboardKit.setCustomCallback(this);
    }

    public void clickToStartScan(View view) {
        // If hasPermissions returns false the scan does not start here and is left to
        // onRequestPermissionsResult.
        if (LitePermissions.hasPermissions(this, permissionRequestCode, Manifest.permission.CAMERA)) {
            startScan();
        }
    }

    private void startScan(){
        Intent openCameraIntent = new Intent();
        openCameraIntent.setClass(LoadDeviceActivity.this,CaptureActivity.class);
        openCameraIntent.putExtra("type",5);
        // The scanner's answer comes back in onActivityResult under scanRequestCode.
        startActivityForResult(openCameraIntent, scanRequestCode);
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(scanRequestCode==requestCode) {
            switch (resultCode) {
                case RESULT_OK:
                    // 处理扫描结果
                    Bundle bundle = data.getExtras();
                    if (null != bundle) {
                        String qrCode = bundle.getString("SCAN_RESULT");
                        Log.d("carnet", "result---" + qrCode);
                        // Two formats are accepted: text containing this file name binds the fixed
                        // code 3011, and text containing ".html" binds the four characters before
                        // it.
                        if (qrCode.contains("main_m.plugin.rm.xj.apk")) {
                            this.bindDevice("3011");
                            codeEdit.setText("3011");
                        } else if(qrCode.contains(".html")){
                            // Takes the four characters just before the first ".html"; for example
                            // ".../d/1234.html" gives "1234".
                            String code = qrCode.substring(qrCode.indexOf(".html")-4,qrCode.indexOf(".html"));
                            Pattern pattern = Pattern.compile("[0-9]*");
                            // Only exactly four digits pass, so "12a4" fails the pattern and the
                            // error toast is shown.
                            if(code.length() == 4 && pattern.matcher(code).matches()) {
                                this.bindDevice(code);
                            }else{
                                ToastUtils.showToast(this, "二维码格式不正确，绑定失败");
                                Log.d("carnet", "result---" + code);
                            }
                        }else {
                            ToastUtils.showToast(this, "二维码格式不正确，绑定失败");
                        }
                    }
                    break;
                // The scanner returned resultError, so this screen closes without setting a
                // result.
                case resultError:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes only when PluginManage returns a non-null result. Otherwise the screen stays open
     * and shows nothing.
     */
    private void bindDevice(String deviceCode) {
        if (PluginManage.activePluginByCode(this, deviceCode) != null) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> deniedList, boolean neverAsk) {
                // Starts the scan when the callback is for the camera request, unless the user
                // chose never to be asked again.
                if (requestCode == permissionRequestCode) {
                    if (!neverAsk) {
                        startScan();
                    }
                }
            }
        });
    }

    @Override
    public void keyCallback(String deviceCode) {
        // Called by KeyboardKit with the typed code, which is bound the same way as a scanned
        // code.
        bindDevice(deviceCode);
    }
}
