/*
 * Shows an AMap texture map with a single car marker whose position is pushed in from outside
 * through updateCarLocation. onCreateView looks up the map, applies the custom style and UI
 * settings, and then passes the saved state to the map view. Each lifecycle callback is forwarded
 * to the map view. A new fix is checked by isValidLatLng, stored in carLocation and drawn by
 * moving or creating the marker; the camera is centred on it only for the first fix. locateCar
 * later recentres on the stored fix at the current zoom.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.map.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.map.model.MapLocationEntity;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.map.model.MapUtils;
import com.quarero.carnet.util.ToastUtils;

import java.io.IOException;
import java.io.InputStream;

public class CustomMapFragment extends Fragment {

    private TextureMapView mapView;
    private Marker carMarker;
    private AMap aMap;

    private static final String carTitle = "CAR";

    /**
     * Cleared after the first accepted fix, so the automatic jump to zoom 16 happens once per
     * fragment instance.
     */
    private boolean firstLocate = true;
    /**
     * Result of the latest validity check; while it is false, locateCar shows a toast instead of
     * moving the camera.
     */
    private boolean hasLocation = false;

    /**
     * After the first accepted fix, carLocation and lastCarLocation refer to the same object.
     */
    private MapLocationEntity carLocation;
    private MapLocationEntity lastCarLocation;

    private Context context;
    /**
     * The point (0,0) is treated as "no fix" by the validity and save logic.
     */
    private static final LatLng originLatLng = new LatLng(0D, 0D);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_custom_map, container, false);
        // initMap must run before mapCreate, because it assigns the mapView that mapCreate
        // forwards the saved bundle to.
        initMap(view);

        mapCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapDestroy();
        // Clearing the reference makes the next fix add a fresh marker to the newly created map.
        carMarker = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapSaveState(outState);
    }

    public void updateCarLocation(double lat, double lng) {
        updateLocation(lat, lng);
    }

    private void initMap(View view) {
        mapView = view.findViewById(R.id.map);
        aMap = mapView.getMap();

        carLocation = new MapLocationEntity();
        lastCarLocation = new MapLocationEntity();

        loadMapStyle();
        configUiSettings();
    }

    private void updateLocation(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        // The result is kept in a field so that locateCar can check it later.
        hasLocation = isValidLatLng(latLng);

        if (hasLocation) {
            saveCarLatLng(latLng);
            updateCarMarker(carLocation.latLng);

            // Makes this entity the fallback for a later (0,0) fix.
            lastCarLocation = carLocation;
            if (firstLocate) {
                MapUtils.animateCamera(aMap, lastCarLocation.latLng, MapUtils.SCALE_16);
                firstLocate = false;
            }
        }
    }

    public void locateCar() {
        if (!hasLocation) {
            ToastUtils.showToast(context, R.string.walk_to_car_point_null);
            return;
        }
        // Keeps the user's current zoom instead of resetting it to 16.
        MapUtils.animateCamera(aMap, carLocation.latLng, MapUtils.getZoomLevel(aMap));
    }

    private void mapCreate(Bundle savedInstanceState) {
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
    }

    private void mapDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    private void mapPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    private void mapResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    private void mapSaveState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    private void configUiSettings() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setLogoPosition(0);
    }

    private void loadMapStyle() {

        byte[] style = readAsset("style.data");
        byte[] styleExt = readAsset("style_extra.data");
        // If either asset is empty or could not be read, the default map style stays in place.
        if (style.length == 0 || styleExt.length == 0) return;
        CustomMapStyleOptions customMapStyleOptions = new CustomMapStyleOptions();
        customMapStyleOptions.setEnable(true);
        customMapStyleOptions.setStyleData(style);
        customMapStyleOptions.setStyleExtraData(styleExt);
        aMap.setCustomMapStyle(customMapStyleOptions);
    }

    /**
     * Rejects null and accepts any point other than the origin. (0,0) passes only if an earlier
     * non-origin fix exists. For example, a first fix of (0,0) gives false, but (30,120) followed
     * by (0,0) gives true, and saveCarLatLng then falls back to (30,120).
     */
    private boolean isValidLatLng(LatLng latLng) {
        if (latLng == null) {
            return false;
        }
        if (originLatLng.equals(latLng)) {
            if (lastCarLocation.latLng == null ||
                    originLatLng.equals(lastCarLocation.latLng)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sizes the array from available() and reads the asset into it; an IOException yields an empty
     * array, which loadMapStyle checks by length.
     */
    private byte[] readAsset(String fileName) {
        InputStream is = null;
        byte[] buffer = null;
        try {
            is = getResources().getAssets().open(fileName);
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (IOException e) {
            buffer = new byte[0];
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * The anchor (0.5, 1) places the bottom centre of the car icon on the position.
     */
    private MarkerOptions createMarkerOptions(LatLng latLng, String title) {
        return new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 1.f)
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car_pos));
    }

    /**
     * Adds the marker on the first fix after the view is built and only moves it after that.
     */
    private void updateCarMarker(LatLng latLng) {
        if (carMarker == null) {
            carMarker = aMap.addMarker(createMarkerOptions(latLng, carTitle));
        } else {
            carMarker.setPosition(latLng);
        }
    }

    /**
     * A non-origin point is copied into carLocation. The origin instead makes carLocation point
     * back to the last accepted entity, so the marker keeps its previous position.
     */
    private void saveCarLatLng(LatLng latLng) {
        if (!originLatLng.equals(latLng)) {
            carLocation.latLng = latLng;
            carLocation.lat = latLng.latitude;
            carLocation.lng = latLng.longitude;
        } else {
            carLocation = lastCarLocation;
        }
    }
}
