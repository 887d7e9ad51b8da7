/*
 * Shows one car marker on an AMap TextureMapView and keeps it at the latest valid position passed
 * to updateCarLocation. onCreateView builds the map, applies a custom style from assets if one
 * loads, and sets fixed UI options; the fragment lifecycle callbacks are passed on to the map
 * view. Each update is checked, written into carLocation, drawn by creating or moving the marker,
 * and kept as lastLocation. Only the first accepted update moves the camera, at zoom 16. locateCar
 * centres on the car at the current zoom, or shows a toast when no valid location has arrived.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.map.fragments;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.map.model.MapLocationEntity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.map.model.MapUtils;
import com.quarero.carnet.util.ToastUtils;

import java.io.IOException;
import java.io.InputStream;

public class CustomMapFragment extends Fragment {

    private static final LatLng ZERO_LATLNG = new LatLng(0, 0);

    private static final String CAR_TITLE = "CAR";

    private TextureMapView mapView;

    private AMap aMap;

    private MapLocationEntity carLocation;

    private MapLocationEntity lastLocation;

    private Context context;

    private Marker carMarker;

    /**
     * Cleared after the first accepted location, so later updates move the marker without moving
     * the camera.
     */
    private boolean firstUpdate = true;

    /**
     * Reflects only the latest update: an invalid one sets it false, so locateCar shows the toast
     * even though the marker is still on the map.
     */
    private boolean hasCarLocation = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept for the toast shown by locateCar.
        context = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_custom_map, container, false);
        initMap(view);
        // Passes the saved state to the map view; the other lifecycle methods below forward to the
        // view in the same way, each skipping a null view.
        mapOnCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapOnDestroy();
        // Cleared with the view, so a rebuilt view adds a new marker rather than moving the one
        // from the destroyed map.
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
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapOnSaveInstanceState(bundle);
    }

    public void updateCarLocation(double lat, double lng) {
        updateLocation(lat, lng);
    }

    private void updateLocation(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        hasCarLocation = isValidLocation(latLng);
        if (hasCarLocation) {
            updateCarEntity(latLng);
            updateCarMarker(carLocation.latLng);
            // After this, lastLocation and carLocation are the same object, so later writes in
            // updateCarEntity change both.
            lastLocation = carLocation;
            if (firstUpdate) {
                MapUtils.animateCamera(aMap, lastLocation.latLng, MapUtils.SCALE_16);
                firstUpdate = false;
            }
        }
    }

    /**
     * Rejects null, and rejects (0,0) unless a non-zero fix was seen before. For example, (0,0)
     * after a fix at (31.2, 121.5) passes, and updateCarEntity keeps the earlier fix. Other
     * coordinates pass without a range check.
     */
    private boolean isValidLocation(LatLng latLng) {
        if (latLng != null) {
            if (ZERO_LATLNG.equals(latLng)) {
                if (lastLocation.latLng == null) return false;
                if (ZERO_LATLNG.equals(lastLocation.latLng)) return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private void mapOnCreate(Bundle bundle) {
        if (mapView != null) {
            mapView.onCreate(bundle);
        }
    }

    private void mapOnDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    private void mapOnPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    private void mapOnResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    private void mapOnSaveInstanceState(Bundle bundle) {
        if (mapView != null) {
            mapView.onSaveInstanceState(bundle);
        }
    }

    private void initMap(View rootView) {

        mapView = rootView.findViewById(R.id.map);

        aMap = mapView.getMap();

        carLocation = new MapLocationEntity();
        lastLocation = new MapLocationEntity();

        loadMapStyle();
        setupUiSettings();
    }

    private void setupUiSettings() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
    }

    private void loadMapStyle() {

        byte[] styleData = readAssetBytes("style.data");
        byte[] styleExtraData = readAssetBytes("style_extra.data");

        // The style is applied only when both asset files have content; a file that fails to load
        // gives an empty array, and the default style stays.
        if (styleData.length != 0 && styleExtraData.length != 0) {
            CustomMapStyleOptions customMapStyleOptions = new CustomMapStyleOptions();
            customMapStyleOptions.setEnable(true);
            customMapStyleOptions.setStyleData(styleData);
            customMapStyleOptions.setStyleExtraData(styleExtraData);
            aMap.setCustomMapStyle(customMapStyleOptions);
        }
    }

    /**
     * Returns an empty array on IOException instead of throwing; loadMapStyle treats that as no
     * style.
     */
    private byte[] readAssetBytes(String assets) {
        try {
            InputStream is = getResources().getAssets().open(assets);
            int lenght = is.available();
            byte[] b = new byte[lenght];
            is.read(b);
            is.close();
            return b;
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * (0,0) only gets here when isValidLocation found an earlier non-zero fix, so the car keeps
     * that earlier position.
     */
    private void updateCarEntity(LatLng latLng) {
        if (!ZERO_LATLNG.equals(latLng)) {
            carLocation.latLng = latLng;
            carLocation.lat = latLng.latitude;
            carLocation.lng = latLng.longitude;
        } else {
            carLocation = lastLocation;
        }
    }

    private void updateCarMarker(LatLng latLng) {
        if (carMarker == null) {
            carMarker = aMap.addMarker(createCarMarkerOptions(latLng, CAR_TITLE));
        } else {
            carMarker.setPosition(latLng);
        }
    }

    /**
     * Anchor (0.5, 1) puts the bottom centre of the car icon on the coordinate.
     */
    private MarkerOptions createCarMarkerOptions(LatLng latLng, String title) {
        return new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 1f)
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car_pos));
    }

    public void locateCar() {
        if (hasCarLocation) {
            // Keeps the user's current zoom instead of going back to 16.
            MapUtils.animateCamera(aMap, carLocation.latLng, MapUtils.getZoomLevel(aMap));
        } else {
            ToastUtils.showToast(context, R.string.walk_to_car_point_null);
        }
    }
}
