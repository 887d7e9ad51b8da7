/*
 * Wraps an AMap location client set up for one high-accuracy fix and converts its answer into a
 * LocationEntity. The constructor builds and configures the client and registers this object as
 * its listener. start asks for a fix, stop cancels it and destroy frees the client.
 * onLocationChanged hands an entity on success, or null on failure, to the single
 * OnLocationGetListener, which must be set before a fix arrives.
 */
package com.quarero.location.model;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位任务
 *
 */
public class LocationTask implements AMapLocationListener {

    private AMapLocationClient client = null;//定位发起端
    private AMapLocationClientOption clientOption = null; //定位参数

    private OnLocationGetListener listener;

    /**
     * 初始化定位客户端，单次高精度定位
     */
    public LocationTask(Context context) {
        // If the client itself cannot be built, client stays null and start, stop and destroy do
        // nothing. A later failure leaves a client that may lack its options or its listener.
        try {
            //初始化定位
            client = new AMapLocationClient(context);

            //初始化定位参数
            clientOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            //设置只定位一次
            clientOption.setOnceLocation(true);
            client.setLocationOption(clientOption);

            //设置定位监听
            client.setLocationListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 定位结束  交给listener处理
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        LocationEntity entity = null;

        if(aMapLocation != null) {
            // Only error code 0 is taken as a fix; a non-zero code or a null location yields a
            // null entity.
            if(aMapLocation.getErrorCode() == 0) {
                entity = new LocationEntity();
                entity.lat = aMapLocation.getLatitude();
                entity.lng = aMapLocation.getLongitude();

                entity.city = aMapLocation.getCity();
                entity.province = aMapLocation.getProvince();
                entity.address = aMapLocation.getAddress();
                // City and district are joined with a middle dot, so 杭州市 and 西湖区 give "杭州市·西湖区".
                entity.addr_city_district = aMapLocation.getCity() + "·" + aMapLocation.getDistrict();
            }
        }

        //定位失败，entity返回null
        listener.onLocationGet(entity);
    }

    public void setOnLocationGetListener(OnLocationGetListener listener) {
        this.listener = listener;
    }

    /**
     * 发起定位
     */
    public void start() {
        if(client != null) {
            client.startLocation();
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        if(client != null) {
            client.stopLocation();
        }
    }

    /**
     * 销毁定位客户端，之后start和stop不再起作用
     */
    public void destroy() {
        if(client != null) {
            client.onDestroy();
            // Clearing the reference makes later calls to start, stop and destroy no-ops, so
            // onDestroy is not repeated.
            client = null;
        }
    }


}
