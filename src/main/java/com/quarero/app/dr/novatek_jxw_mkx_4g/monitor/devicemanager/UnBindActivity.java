/*
 * Screen for a bound device with two actions: unbinding it after a confirmation dialog, or
 * replacing it with another device. Replacement scans a QR code when isCodeAllowed passes, and
 * otherwise opens a bind guide screen in mode 1. The scan comes back through onActivityResult, and
 * its IMEI is checked before an exchange request is sent; on success the new IMEI goes back to the
 * caller with RESULT_OK. Both network calls share one loading dialog, shown in onStart and
 * dismissed in each of the other callbacks.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.devicemanager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.external.Integration;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.regex.Pattern;

public class UnBindActivity extends BaseActivity implements View.OnClickListener {

      /**
       * Request code for the camera permission step. It differs from scanRequestCode so
       * onActivityResult can tell the two apart.
       */
      private static final int CAMERA_REQUEST_CODE = 4096;

      public int scanRequestCode = 100;

       private TextView unbindView;

      private TextView changeUnbindView;

      /**
       * Serial number of the device to unbind, read from the launching intent. It is null if the
       * extra is absent.
       */
      private String deviceSeriesNo;

      private  final int errorCode = -10;

     /**
      * Created in bindView, so it exists before either request can start.
      */
     private TimaLoadingDialog loadingDialog;


     private void bindData(){

          Intent intent = getIntent();
          deviceSeriesNo = intent.getStringExtra("deviceSeriesNo");
      }


      private void bindView(){
          unbindView = (TextView) findViewById(R.id.tv_unbind);
          changeUnbindView = (TextView) findViewById(R.id.tv_change_unbind);

          // Underline is added to the existing paint flags instead of replacing them.
          unbindView.setPaintFlags(unbindView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
          unbindView.setOnClickListener(this);
          changeUnbindView.setOnClickListener(this);
          loadingDialog = new TimaLoadingDialog(this);
      }


    /**
     * 处理扫描结果
     * @param result
     */
    private void handleScanResult(String result) {
        // Only results containing imei= are accepted, and the IMEI is taken as everything after
        // the first '=' in the whole result.
        if(result.contains("imei=")){
            String imei = result.substring(result.indexOf("=")+1 , result.length());
            Pattern pattern = Pattern.compile("[0-9]*");
            // The IMEI must be exactly 15 digits. imei=123456789012345 passes, while 14 digits or
            // any letter shows the failure toast and sends nothing.
            if(imei.length()!=15 || !pattern.matcher(imei).matches()){
                ToastUtils.showToast(this, getString(R.string.qr_code_fail));
                return;
            }
            ApiRequest.ExChangeDevice exChangeDevice = new ApiRequest.ExChangeDevice();
            exChangeDevice.deviceSeriesNo = imei;
            // The exchange request carries the scanned IMEI, not deviceSeriesNo.
            Api.getInstance().ExChangeDevice(exChangeDevice, new ApiNewListener<ApiResponse.ExChangeDevice>() {
                @Override
                public void onSuccess(ApiResponse.ExChangeDevice resp) {
                    loadingDialog.dismiss();
                    ToastUtils.showToast(UnBindActivity.this, getString(R.string.change_success));
                    Intent intent = new Intent();
                    intent.putExtra("imei", imei);
                    // Hands the new IMEI to the activity that started this one for a result.
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onCancel() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse errorMsg) {
                    loadingDialog.dismiss();
                    ApiErrorKit.handleError(errorMsg, null);
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }
            });


        }else{
            ToastUtils.showToast(UnBindActivity.this, getString(R.string.qr_code_fail));
        }
    }



    private void showUnbindDialog(){
          TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(this);
          builder.setMsg(R.string.prompt_unbind).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
              }
          }).setPositiveButton(R.string.button_unbind, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();

                  // Unbinds the serial number read from the intent, and only after the user
                  // confirms.
                  unbindDevice(deviceSeriesNo);
              }
          });
          builder.create().show();
      }


      private boolean isCodeAllowed(){

          // True when the application code appears inside 1101, so 1101 or 11 pass while 12 does
          // not.
          return "1101".contains(DRApplication.code());
      }



      /**
       * Opens the scanner only when hasPermissions returns true for the camera. onActivityResult
       * calls this again for CAMERA_REQUEST_CODE, so the scan can start after the permission step.
       */
      private void startQrScan(){
          //判断相机权限
          if (LitePermissions.hasPermissions(this, CAMERA_REQUEST_CODE, new String[]{Manifest.permission.CAMERA}))
          {
              Intent intent = Small.getIntentOfUri("main/qr_scan", this);
              // Type 4 is passed to the scanner unchanged, and the result comes back under
              // scanRequestCode.
              intent.putExtra("type", 4);
              startActivityForResult(intent, scanRequestCode);
          }
      }



        private void unbindDevice(String imei){
              ApiRequest.MobileDeviceBind request = new ApiRequest.MobileDeviceBind();
              request.deviceSeriesNo = imei;
              request.operation = "UNBIND";

              Api.getInstance().bindOrUnbind(request, new ApiNewListener<ApiResponse.MobileDeviceBind>() {
                  @Override
                  public void onSuccess(ApiResponse.MobileDeviceBind resp) {
                      loadingDialog.dismiss();

                      ToastUtils.showToast(UnBindActivity.this, R.string.toast_unbind_success);
                      //解绑成功
                      Integration.resetDownloader();
                      // After a successful unbind, the downloader is reset, cached device data is
                      // cleared and a local broadcast tells in-process listeners that the device
                      // was unbound, all before the screen closes.
                      ApiCache.getInstance().clearDeviceCache();
                      Intent intent = new Intent("com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_UNBIND");
                      LocalBroadcastManager.getInstance(UnBindActivity.this).sendBroadcast(intent);
                      // finish does not end this method, so the main icon update below still runs.
                      finish();
                      //通知图标
                      Utils.notifyMainIcons(UnBindActivity.this, false);
                  }

                  @Override
                  public void onCancel() {
                      loadingDialog.dismiss();
                  }

                  @Override
                  public void onFailure(ApiResponse.BaseResponse errorMsg) {
                      loadingDialog.dismiss();
                      ApiErrorKit.handleError(errorMsg, null);
                      // The failure toast appears in addition to whatever ApiErrorKit does with
                      // the response.
                      ToastUtils.showToast(UnBindActivity.this, R.string.toast_unbind_failure);
                  }

                  @Override
                  public void onStart() {
                      loadingDialog.show();
                  }
              });

          }



       @Override
       public void onCreate(Bundle savedInstanceState){
              super.onCreate(savedInstanceState);
              setContentView(R.layout.activity_unbind_jxw_mkx_4g);

              // bindView runs first so the listeners and loading dialog are ready; bindData only
              // reads the serial number.
              bindView();
              bindData();


          }



    //返回
    public void clickBack(View view){
        finish();
    }


    @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          if(scanRequestCode == requestCode){
              if (resultCode == RESULT_OK) {
                  // A RESULT_OK scan result is expected to carry an intent whose extras hold
                  // SCAN_RESULT. If the bundle or the string is missing, handling ends with no
                  // message.
                  Bundle bundle = data.getExtras();
                  if(bundle == null){
                      return;
                  }
                  String scanResult = bundle.getString("SCAN_RESULT");
                  if(scanResult == null){
                      return;
                  }

                  handleScanResult(scanResult);
              }

          }else if(CAMERA_REQUEST_CODE == requestCode){
              // Returning from the camera permission step retries the scan, which opens only if
              // the permission is now held.
              startQrScan();
          }
      }

          @Override
          public void onClick(View v) {
              int id = v.getId();
              if(id == R.id.tv_unbind){
                  showUnbindDialog();
              }else if(id == R.id.tv_change_unbind){

                 if(isCodeAllowed()){
                     startQrScan();
                 }else{
                     Intent intent = new Intent(UnBindActivity.this, BindGuideNoScreenActivity.class);
                     intent.putExtra("BIND_MODE", 1);
                     startActivity(intent);
                 }
              }
          }
      }
