/*
 * Profile step shown after registration, where the user picks a vehicle brand and optional series.
 * The chosen values come back from VehiclePickerActivity and are shown as text, and the complete
 * button is then enabled. Completing sends the brand and series IDs with the user token. On
 * success the chosen names are stored in UserManage and the screen closes.
 */
package com.quarero.app.main.login;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarero.app.main.login.net.ApiCallback;
import com.quarero.app.main.login.net.ApiManager;
import com.quarero.app.main.login.net.request.ReqVehicleBrand;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.app.main.login.utils.ApiErrorCodeChecker;
import com.quarero.app.main.login.vehicle.VehiclePickerActivity;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.user.UserManage;

public class FansInfoActivity extends BaseActivity {

    /**
     * Request code that onActivityResult checks for picker results.
     */
    private static final int REQUEST_VEHICLE_PICKER = 101;
    private TextView tvBrandInfo;
    private Button btnComplete;

    /**
     * The IDs default to 0 until a picker result arrives; a series ID of 0 means no series was
     * chosen.
     */
    private long brandId;
    private String brandText;
    private long seriesId;
    private String seriesText;

    private TimaLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_info);
        tvBrandInfo = (TextView) findViewById(R.id.tv_brand_info);
        btnComplete = (Button) findViewById(R.id.btn_complete);
        // Stays disabled until the first picker result, so clickComplete can only send IDs the
        // picker supplied.
        btnComplete.setEnabled(false);
        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
    }

    public void clickBack(View v) {
        finish();
    }

    public void clickBrandChoose(View v) {
        startActivityForResult(new Intent(FansInfoActivity.this, VehiclePickerActivity.class), REQUEST_VEHICLE_PICKER);
    }

    public void clickComplete(View v) {
        updateVehicleInfo();
    }


    /**
     * The dialog is created once and reused; it is not shown while the activity is finishing.
     */
    private void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new TimaLoadingDialog(FansInfoActivity.this, null);
            }
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void updateVehicleInfo() {
        ReqVehicleBrand reqVehicleBrand = new ReqVehicleBrand();
        reqVehicleBrand.userToken = UserManage.getInstance().getUserToken();
        reqVehicleBrand.vehicleBrandId = brandId;
        reqVehicleBrand.vehicleSeriesId = seriesId;
        ApiManager.getInstance().updateVehicle(reqVehicleBrand, new ApiCallback<Response>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response, boolean isCache) {
                // The names are stored only after the server accepts the IDs; seriesText is null
                // when no series was picked.
                UserManage.getInstance().setBrandName(brandText);
                UserManage.getInstance().setSeriesName(seriesText);
                FansInfoActivity.this.finish();
            }

            @Override
            public void onFailed(Response response) {
                if (!isFinishing()) {
                    hideLoading();
                    ApiErrorCodeChecker.check(FansInfoActivity.this, response, response.returnErrMsg);
                }
            }

            @Override
            public void onStop() {
                hideLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other code, including cancelled picks, leave the previous choice and
        // the button state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_VEHICLE_PICKER) {
                brandId = data.getLongExtra("brand_id", 0);
                brandText = data.getStringExtra("brand_text");
                seriesId = data.getLongExtra("series_id", 0);
                seriesText = data.getStringExtra("series_text");
                // A series ID of 0 means no series, so the text is dropped. For example, brand "X"
                // with ID 0 shows "X", while series 7 named "Y" shows "X - Y".
                if (seriesId == 0) {
                    seriesText = null;
                }
                String brandSeriesInfo = brandText;
                if (seriesId != 0) {
                    brandSeriesInfo += " - " + seriesText;
                }
                tvBrandInfo.setText(brandSeriesInfo);
                // Once a pick arrives, the button stays enabled for the rest of this screen, even
                // if the user picks again.
                btnComplete.setEnabled(true);
                btnComplete.setBackground(ContextCompat.getDrawable(this, com.quarero.lib.main.common.R.drawable.black_gradient_bg));
            }
        }
    }
}
