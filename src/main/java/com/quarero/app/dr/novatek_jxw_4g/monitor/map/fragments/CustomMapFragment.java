/*
 * Shows the car's position on an AMap TextureMapView inside a fragment. It forwards the fragment
 * lifecycle to the map view and applies a custom style from asset files. It keeps one car marker
 * that moves with each call to updateCarLocation. A fix at (0,0) is treated as "no new position",
 * and the last known position is kept instead. The first accepted fix animates the camera to zoom
 * 16; locateCar later recentres on the car at the current zoom.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.map.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.map.model.MapLocationEntity;
import com.quarero.app.dr.novatek_jxw_4g.monitor.map.model.MapUtils;
import com.quarero.carnet.util.ToastUtils;

import java.io.IOException;
import java.io.InputStream;

public class CustomMapFragment extends Fragment {

    /**
     * A (0,0) coordinate is used as the sentinel for "no fix" rather than as a real place.
     */
    private static final LatLng ORIGIN = new LatLng(0, 0);

    private static final String markerTitle = "CAR";

    private Context context;
    private AMap aMap;
    /**
     * carLocation is the position shown by the marker, and lastLocation is the previous accepted
     * one. After the first accepted fix both fields point to the same object, so in-place writes
     * in setLatestLocation change both.
     */
    private MapLocationEntity carLocation;
    private MapLocationEntity lastLocation;
    private TextureMapView mapView;

    /**
     * the flag of first locating
     */
    private boolean firstLocate = true;

    /**
     * the car marker
     */
    private Marker carMarker;
    /**
     * has located flag
     */
    private boolean carLocated = false;

    /**
     * create car marker options
     *
     * @param latLng  the marker position
     * @param carNo   the marker title
     * @return        MarkerOptions
     */
    private MarkerOptions createCarMarkerOptions(LatLng latLng, String carNo){
        // Anchor (0.5, 1.0) puts the bottom centre of the icon on the coordinate, so the icon sits
        // above the point.
        return new MarkerOptions().position(latLng)
                .anchor(0.5f, 1.0f)
                .title(carNo)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car_pos));
    }

    /**
     * Reads the asset in a single read into a buffer sized by available(). On IOException it
     * returns an empty array, and loadMapStyle treats that as "no style".
     */
    private byte[] readAssetBytes(String filePath){
        try {
            InputStream inputStream = getResources().getAssets().open(filePath);

            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            return buffer;
        }catch (IOException e){
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * find the mapView and init the AMap
     *
     * @param rootView  rootView
     */
    private void initMapView(View rootView){
        // This must run before mapOnCreate and before any location update, because those use
        // mapView, aMap and both location entities.
        mapView = (TextureMapView) rootView.findViewById(R.id.map);
        aMap = mapView.getMap();
        // init carLocation
        carLocation = new MapLocationEntity();
        // init lastLocation
        lastLocation = new MapLocationEntity();

        loadMapStyle();
        configureUiSettings();
    }

    /**
     * A null point is rejected. (0,0) is rejected only while no earlier non-origin fix exists. For
     * example, (0,0) after (31.2, 121.5) is accepted and keeps the old spot, but (0,0) as the
     * first fix is rejected.
     */
    private boolean isValidLocation(LatLng latLng){
        return !(latLng == null ||
                (ORIGIN.equals(latLng) && (lastLocation.latLng == null || ORIGIN.equals(lastLocation.latLng))));
    }

    private void updateLocation(double lat, double lng){
        LatLng latLng = new LatLng(lat, lng);
        // carLocated reflects only the latest update, so a rejected fix after good ones makes
        // locateCar show the toast.
        carLocated = isValidLocation(latLng);
        if (carLocated){
            // For an accepted (0,0) fix, setLatestLocation falls back to lastLocation, so the
            // marker stays where it was.
            setLatestLocation(latLng);
            updateCarMarker(carLocation.latLng);

            lastLocation = carLocation;

            // Only the first accepted fix moves the camera. Later fixes move just the marker, so
            // the user's panning and zoom are left alone.
            if (firstLocate){
                MapUtils.animateCamera(aMap, lastLocation.latLng, MapUtils.SCALE_16);
                firstLocate = false;
            }
        }
    }

    /**
     * method of the map life for onCreate
     *
     * @param bundle  Bundle
     */
    private void mapOnCreate(Bundle bundle) {
        // These lifecycle wrappers do nothing until onCreateView has found the map view.
        if (mapView != null) {
            mapView.onCreate(bundle);
        }
    }

    /**
     * method of the map life for onDestroy
     */
    private void mapOnDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * method of the map life for onPause
     */
    private void mapOnPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * method of the map life for onResume
     */
    private void mapOnResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * method of the map life for onSaveInstanceState
     *
     * @param bundle  Bundle
     */
    private void mapOnSaveInstanceState(Bundle bundle) {
        if (mapView != null) {
            mapView.onSaveInstanceState(bundle);
        }
    }

    /**
     * set the UiSettings of AMap
     */
    private void configureUiSettings() {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setLogoPosition(0);
    }

    private void loadMapStyle(){
        byte[] data = readAssetBytes("style.data");
        byte[] extraData = readAssetBytes("style_extra.data");
        // The custom style is applied only when both asset files were read with content. If either
        // is missing, the default map style stays.
        if (data.length != 0 && extraData.length != 0){
            CustomMapStyleOptions options = new CustomMapStyleOptions();
            options.setEnable(true);
            options.setStyleData(data);
            options.setStyleExtraData(extraData);
            aMap.setCustomMapStyle(options);
        }
    }

    private void setLatestLocation(LatLng latlng) {
        // A real coordinate is written into the current carLocation object. Because of the sharing
        // noted above, this also updates lastLocation.
        if (!ORIGIN.equals(latlng)){
            carLocation.latLng = latlng;
            carLocation.lat = latlng.latitude;
            carLocation.lng = latlng.longitude;
        }else {
            // Origin input swaps in the previous entity rather than storing (0,0).
            carLocation = lastLocation;
        }
    }

    /**
     * update the marker
     *
     * @param latLng  the LatLng
     */
    private void updateCarMarker(LatLng latLng) {
        // A single marker is created lazily and then moved. onDestroyView clears it, so a
        // recreated view gets a fresh marker on its new map.
        if (carMarker == null) {
            carMarker = aMap.addMarker(createCarMarkerOptions(latLng, markerTitle));
        }else {
            carMarker.setPosition(latLng);
        }
    }

    /**
     * locate car marker
     */
    public void locateCar() {
        if (!carLocated){
            ToastUtils.showToast(context, R.string.walk_to_car_point_null);
        }else {
            // Recentres on the car while keeping the current zoom; getZoomLevel falls back to 16
            // only if aMap is null.
            MapUtils.animateCamera(aMap, carLocation.latLng,
                    MapUtils.getZoomLevel(aMap));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The application context is kept for toasts, so it does not hold the activity after the
        // view is gone.
        context = getActivity().getApplicationContext();
        View rootView = inflater.inflate(R.layout.fragment_custom_map, container, false);

        initMapView(rootView);

        // mapView.onCreate must follow initMapView, since the wrapper skips the call when mapView
        // is still null.
        mapOnCreate(savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mapOnDestroy();
        // The old marker belonged to the destroyed map, so the reference is dropped to force a new
        // addMarker next time.
        carMarker = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        mapOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mapOnResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapOnSaveInstanceState(outState);
    }

    /**
     * This is the public entry for new coordinates. Values go through the origin and null rules in
     * updateLocation.
     */
    public void updateCarLocation(double lat, double lng){
        updateLocation(lat, lng);
    }

}
