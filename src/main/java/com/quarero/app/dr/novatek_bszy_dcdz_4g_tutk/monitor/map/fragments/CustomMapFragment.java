/*
 * Shows an AMap texture map with one car marker, which callers move by passing raw coordinates to
 * updateCarLocation. Each update goes through isValidLatLng, which treats (0,0) as no fix unless
 * an earlier non-zero position exists, then through storeLocation and the marker update. On the
 * first accepted fix only, the camera also animates to zoom 16. The fragment's lifecycle callbacks
 * reach the map view through null-checked helpers, and the style and gesture settings are applied
 * once when the view is built. locateCar recentres on the stored car position, or shows a toast
 * when the latest update was rejected.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.map.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.map.model.MapLocationEntity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.map.model.MapUtils;
import com.quarero.carnet.util.ToastUtils;

import java.io.IOException;
import java.io.InputStream;

public class CustomMapFragment extends Fragment {

    private Context context;
    private TextureMapView mapView;
    private AMap aMap;
    /**
     * Created on the first accepted fix and moved after that; reset to null in onDestroyView so
     * the next view adds a fresh marker.
     */
    private Marker carMarker;
    private MapLocationEntity carLocation;
    private MapLocationEntity lastLocation;

    /**
     * 第一次定位 默认缩放到合适比例
     */
    private boolean firstLocate = true;
    /**
     * Reassigned by every update, so one rejected fix makes locateCar show the toast even after
     * earlier good fixes.
     */
    private boolean carLocated = false;

    private static final String CAR_MARKER_TITLE = "CAR";
    /**
     * Coordinates (0,0) serve as the no-fix value.
     */
    private static final LatLng zeroLatLng = new LatLng(0, 0);

    private MarkerOptions createCarMarkerOptions(LatLng latLng, String title) {
        return new MarkerOptions().position(latLng).anchor(0.5f, 1f)
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car_pos));
    }

    /**
     * Any IOException yields an empty array, which loadCustomMapStyle takes as a missing style
     * file.
     */
    private byte[] readAssetBytes(String name) {
        InputStream inputStream;
        byte[] buffer = new byte[0];
        try {
            inputStream = getResources().getAssets().open(name);
            int length = inputStream.available();
            buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            buffer = new byte[0];
        }
        return buffer;
    }

    private void initMapView(View view) {
        mapView = view.findViewById(R.id.map);
        aMap = mapView.getMap();
        carLocation = new MapLocationEntity();
        lastLocation = new MapLocationEntity();
        loadCustomMapStyle();
        configureUiSettings();
    }

    /**
     * For example, (0,0) before any stored fix is rejected, (0,0) after a stored fix of
     * (31.2,121.5) is accepted, and any non-zero pair is accepted.
     */
    private boolean isValidLatLng(LatLng latLng) {
        if (latLng == null) {
            return false;
        }
        if (zeroLatLng.equals(latLng)) {
            if (lastLocation.latLng != null)
                return !zeroLatLng.equals(lastLocation.latLng);
            else
                return false;
        }
        return true;
    }

    private void applyLocation(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        carLocated = isValidLatLng(latLng);
        if (carLocated) {
            storeLocation(latLng);
            updateCarMarker(carLocation.latLng);
            // From here on lastLocation and carLocation name the same object, so later
            // storeLocation writes change both.
            lastLocation = carLocation;
            // Only the first accepted fix zooms to 16; later fixes move just the marker.
            if (firstLocate) {
                MapUtils.animateCamera(aMap, lastLocation.latLng, 16f);
                firstLocate = false;
            }
        }
    }

    private void mapViewOnCreate(Bundle bundle) {
        if (mapView != null)
            mapView.onCreate(bundle);
    }

    private void mapViewOnDestroy() {
        if (mapView != null)
            mapView.onDestroy();
    }

    private void mapViewOnPause() {
        if (mapView != null)
            mapView.onPause();
    }

    private void mapViewOnResume() {
        if (mapView != null)
            mapView.onResume();
    }

    private void mapViewOnSaveInstanceState(Bundle bundle) {
        if (mapView != null)
            mapView.onSaveInstanceState(bundle);
    }

    private void configureUiSettings() {
        UiSettings settings = aMap.getUiSettings();
        settings.setRotateGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
    }

    private void loadCustomMapStyle() {
        byte[] customMapStyleData = readAssetBytes("style.data");
        byte[] customMapStyleExtra = readAssetBytes("style_extra.data");
        // Both style files must be present, otherwise the default map style stays.
        if (customMapStyleData.length == 0 || customMapStyleExtra.length == 0) {
            return;
        }
        CustomMapStyleOptions customMapStyleOptions = new CustomMapStyleOptions();
        customMapStyleOptions.setEnable(true);
        customMapStyleOptions.setStyleData(customMapStyleData);
        customMapStyleOptions.setStyleExtraData(customMapStyleExtra);
        aMap.setCustomMapStyle(customMapStyleOptions);
    }

    private void storeLocation(LatLng latLng) {
        if (!zeroLatLng.equals(latLng)) {
            carLocation.latLng = latLng;
            carLocation.lat = latLng.latitude;
            carLocation.lng = latLng.longitude;
        } else {
            // A zero fix that passed validation keeps the previous position, so the marker does
            // not jump to (0,0).
            carLocation = lastLocation;
        }
    }

    private void updateCarMarker(LatLng latLng) {
        if (carMarker == null) {
            carMarker = aMap.addMarker(createCarMarkerOptions(latLng, CAR_MARKER_TITLE));
        } else {
            carMarker.setPosition(latLng);
        }
    }

    public void locateCar() {
        if (!carLocated) {
            ToastUtils.showToast(context, R.string.walk_to_car_point_null);
            return;
        }
        // Keeps the map's current zoom and only moves the centre.
        MapUtils.animateCamera(aMap, carLocation.latLng, MapUtils.getZoomLevel(aMap));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_custom_map, container, false);
        initMapView(view);
        // Runs after initMapView has assigned mapView and passes the saved state on to the map
        // view.
        mapViewOnCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapViewOnDestroy();
        carMarker = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapViewOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapViewOnResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapViewOnSaveInstanceState(outState);
    }

    /**
     * Coordinates are used as given; no GPS-to-map conversion happens on this path.
     */
    public void updateCarLocation(double lat, double lng) {
        applyLocation(lat, lng);
    }

}
