/*
 * Shows an AMap map in a fragment and keeps a single car marker at the latest accepted position.
 * onCreateView binds the TextureMapView and its AMap, applies the asset style and UI settings,
 * then forwards onCreate; the other lifecycle callbacks forward to the map view. updateLocation
 * filters each coordinate through isValidLatLng, stores it, moves or creates the marker, and
 * centres the camera on the first accepted fix only. locateCar re-centres on the stored car at the
 * current zoom, or shows a toast when the latest update was rejected.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.map.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.map.model.MapLocationEntity;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.map.model.MapUtils;
import com.quarero.carnet.util.ToastUtils;

import java.io.IOException;
import java.io.InputStream;

public class CustomMapFragment extends Fragment {

    private static final String CAR_TYPE = "CAR";

    private static final LatLng ORIGIN = new LatLng(0, 0);

    private TextureMapView mapView;

    private AMap aMap;

    private Marker carMarker;

    private MapLocationEntity carLocation;//车的坐标

    private MapLocationEntity lastLocation;//最后一次的坐标

    /**
     * Cleared after the first accepted fix, so the camera is animated to the car only once; later
     * updates move only the marker.
     */
    private boolean isFirstLocate = true;

    /**
     * Reflects only the most recent update: a rejected update sets it back to false even if an
     * earlier position is still stored.
     */
    private boolean hasCarLocation = false;

    private Context context;

    private MarkerOptions createCarMarkerOptions(LatLng position, String title) {
        MarkerOptions markerOptions = new MarkerOptions();
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car_pos);
        markerOptions.position(position).anchor(0.5f, 1.f).title(title).icon(icon);
        return markerOptions;
    }

    /**
     * The array is sized by available(); on IOException an empty array is returned, which
     * loadMapStyle treats as no style.
     */
    private byte[] readAssetBytes(String fileName) {
        byte[] bytes;
        try {
            InputStream inputStream = getResources().getAssets().open(fileName);
            int length = inputStream.available();
            bytes = new byte[length];
            inputStream.read(bytes);
            inputStream.close();
        } catch (IOException e) {
            bytes = new byte[0];
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Must run before mapOnCreate and any update, because aMap, carLocation and lastLocation are
     * later used without null checks.
     */
    private void initMap(View view) {
        mapView = view.findViewById(R.id.map);
        aMap = mapView.getMap();
        carLocation = new MapLocationEntity();
        lastLocation = new MapLocationEntity();
        loadMapStyle();
        setupUiSettings();
    }

    /**
     * Accepts any non-null point except (0,0); (0,0) passes only once a non-origin point was
     * stored. First update (0,0): lastLocation.latLng is null, so it is rejected. After
     * (31.2,121.5) is accepted, a later (0,0) passes and saveCarLocation keeps (31.2,121.5).
     */
    private boolean isValidLatLng(LatLng latLng) {
        return latLng != null &&
                (!ORIGIN.equals(latLng) || (lastLocation.latLng != null && !ORIGIN.equals(lastLocation.latLng)));
    }

    private void updateLocation(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        hasCarLocation = isValidLatLng(latLng);
        if (hasCarLocation) {
            saveCarLocation(latLng);
            updateCarMarker(carLocation.latLng);
            // From here lastLocation and carLocation are the same object, so the in-place writes
            // in saveCarLocation change both.
            lastLocation = carLocation;
            if (isFirstLocate) {
                MapUtils.animateCamera(aMap, lastLocation.latLng, MapUtils.SCALE_16);
                isFirstLocate = false;
            }
        }
    }

    private void mapOnCreate(Bundle savedInstanceState) {
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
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

    private void mapOnSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    private void setupUiSettings() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
    }

    private void loadMapStyle() {
        byte[] buffer = readAssetBytes("style.data");
        byte[] extraBuffer = readAssetBytes("style_extra.data");
        // The custom style is used only when both asset files were read with content; otherwise
        // the default style stays.
        if (buffer.length != 0 && extraBuffer.length != 0) {
            CustomMapStyleOptions options = new CustomMapStyleOptions();
            options.setEnable(true);
            options.setStyleData(buffer);
            options.setStyleExtraData(extraBuffer);
            aMap.setCustomMapStyle(options);
        }
    }

    /**
     * A non-origin point is written into carLocation field by field; an origin point makes
     * carLocation reuse lastLocation, so the marker stays put.
     */
    private void saveCarLocation(LatLng latLng) {

        if (!ORIGIN.equals(latLng)) {
            carLocation.latLng = latLng;
            carLocation.lat = latLng.latitude;
            carLocation.lng = latLng.longitude;

        } else {
            carLocation = lastLocation;
        }
    }

    /**
     * The marker is added once and then only moved; onDestroyView clears carMarker so a recreated
     * view gets a new one.
     */
    private void updateCarMarker(LatLng latLng) {
        if (carMarker == null) {
            carMarker = aMap.addMarker(createCarMarkerOptions(latLng, CAR_TYPE));
        } else {
            carMarker.setPosition(latLng);
        }
    }

    public void updateCarLocation(double lat, double lng){
        updateLocation(lat,lng);
    }

    public void locateCar() {
        if (hasCarLocation) {
            // Keeps the user's current zoom instead of SCALE_16.
            MapUtils.animateCamera(aMap, carLocation.latLng, MapUtils.getZoomLevel(aMap));
        } else {
            ToastUtils.showToast(context, R.string.walk_to_car_point_null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        context = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_custom_map, container, false);
        initMap(view);
        // Must follow initMap, which binds mapView; before that mapOnCreate would do nothing.
        mapOnCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapOnDestroy();
        // Without this, updateCarMarker would move a marker belonging to the destroyed map instead
        // of adding one to the new view.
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

}
