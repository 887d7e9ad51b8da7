/*
 * Shows a full-width device-type picker. Each of the three rows needs camera permission and then
 * opens ActivityDownloadDevice with type 1, 0 or 2 before finishing; the close button just
 * finishes. If permission must still be asked, onRequestPermissionsResult maps request ids 103,
 * 104 and 105 back to the same types.
 */
package com.quarero.carnet.m.main.module.homepage.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarero.permission.PermissionHelper;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.m.main.R;

import java.util.List;

public class ActivitySelectDevice extends Activity implements View.OnClickListener {
    private Activity activity;
    WebView webView;

    private LinearLayout drLayout;
    private LinearLayout vtLayout;
    private LinearLayout rmLayout;

    private ImageView closeButton;

    private void initViews() {
        drLayout = (LinearLayout) findViewById(R.id.ll_default_dr);
        drLayout.setClickable(true);
        drLayout.setOnClickListener(this);

        vtLayout = (LinearLayout) findViewById(R.id.ll_default_vt);
        vtLayout.setClickable(true);
        vtLayout.setOnClickListener(this);

        rmLayout = (LinearLayout) findViewById(R.id.ll_default_rm);
        rmLayout.setClickable(true);
        rmLayout.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.iv_close_dialog);
        closeButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.wvH5);
    }

    /**
     * Passes mode as the "type" extra, then finishes so the picker does not stay on the back
     * stack.
     */
    private void startDownloadActivity(int mode) {
        Intent intent = new Intent(activity, ActivityDownloadDevice.class);
        intent.putExtra("type", mode);
        startActivity(intent);
        finish();
    }

    private final int permissionRequestCode = 16;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A true result from checkPermissions means the download opens at once. Otherwise the
        // launch is left to onRequestPermissionsResult with the same reqId. The mapping is dr
        // 103→1, vt 104→0 and rm 105→2.
        if (id == R.id.ll_default_dr) {
            final int reqId = 103;
            if (PermissionHelper.checkPermissions(this, reqId,
                    new String[]{android.Manifest.permission.CAMERA})) {
                startDownloadActivity(1);
            }
        } else if (id == R.id.ll_default_vt) {
            final int reqId = 104;
            if (PermissionHelper.checkPermissions(this, reqId,
                    new String[]{android.Manifest.permission.CAMERA})) {
                startDownloadActivity(0);
            }
        } else if (id == R.id.ll_default_rm) {
            final int reqId = 105;
            if (PermissionHelper.checkPermissions(this, reqId,
                    new String[]{android.Manifest.permission.CAMERA})) {
                startDownloadActivity(2);
            }
        } else if (id == R.id.iv_close_dialog) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fg_select_device);

        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高

        WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值

        // Stretches the window to the full display width while keeping its height as set in the
        // layout.
        p.width = d.getWidth(); //宽度设置为屏幕的宽度

        getWindow().setAttributes(p); //设置生效
        activity = this;
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug("FgSelectDevice onRequestPermissionsResult()");
        PermissionHelper.handleResult(this, null, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {

            @Override
            public void onResult(int reqId, List<String> denyPermissions, boolean neverAsk) {
                // Only neverAsk decides whether to launch; reqId picks the type using the same
                // mapping as onClick, and unknown ids do nothing.
                if (!neverAsk) {
                    switch (reqId) {
                        case 103:
                            startDownloadActivity(1);
                            break;
                        case 104:
                            startDownloadActivity(0);
                            break;
                        case 105:
                            startDownloadActivity(2);
                            break;
                    }
                }
            }
        });
    }
}
