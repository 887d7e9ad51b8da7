/*
 * Runs asynchronous AMap reverse-geocoding searches within 200 m of a point and reports each
 * answer as a RegeoEntity to one OnRegeoGetListener. search only sends the query.
 * onRegeocodeSearched fills the entity from the queried point and formatted address, and builds
 * display text from the first listed POI or, failing that, from the formatted address. Every
 * answer is reported, including failures, which arrive as an entity with 0.0 coordinates and null
 * strings.
 */
package com.quarero.location.model;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quarero.lib.main.common.R;
import com.quarero.location.callbacks.OnRegeoGetListener;

import java.util.List;

/**
 * 逆坐标任务，结果重新加工后交给监听
 *
 */
public class RegeocodeTask implements GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * 搜索半径
	 */
	private static final float SEARCH_RADIUS = 200;
	private OnRegeoGetListener listener;

	private GeocodeSearch geocodeSearch;
	private Context context;

	public RegeocodeTask(Context context) {
		this.context = context;
		try {
			// If this throws, geocodeSearch stays null, search sends nothing and no answer ever
			// reaches the listener.
			geocodeSearch = new GeocodeSearch(context);
			geocodeSearch.setOnGeocodeSearchListener(this);
		} catch (AMapException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	/**
	 * 根据逆地理编码结果 拼装页面应该展示的结果
	 */
	private String buildAddressText(RegeocodeResult result) {
		String addressText;
		if (result.getRegeocodeAddress() != null) {
			List<PoiItem> pois = result.getRegeocodeAddress().getPois();
			// With a POI, the text is its title followed by the nearby-hint string resource; with
			// an empty list, it is the whole formatted address.
			if (pois.size() > 0) {
				addressText = pois.get(0).getTitle() + context.getResources().getString(R.string.regeo_location_nearby_hint);
			} else {
				addressText = result.getRegeocodeAddress().getFormatAddress();
			}
		} else {
			addressText = "未知位置";
		}
		return addressText;
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		RegeoEntity entity = new RegeoEntity();

		// Any rCode other than 1000, or a result without a formatted address, leaves the entity
		// empty.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// The coordinates come from the query echoed back in the result, which is what
				// TimaMapKit uses to match answers to waiting listeners.
				LatLonPoint point = result.getRegeocodeQuery().getPoint();
				entity.latitue = point.getLatitude();
				entity.longitude = point.getLongitude();
				entity.address = result.getRegeocodeAddress().getFormatAddress();
				entity.address_poi = buildAddressText(result);//加工成人能看懂的地址拼接格式
			}
		}

		// The listener must be set before any answer arrives, since every answer reaches this
		// call.
		listener.onRegecodeGet(entity);
	}

	/**
	 * RegeoQuery是逆地理编码查询条件
	 *
	 * @param aLat   纬度
	 * @param aLng   经度
	 */
	public void search(double aLat, double aLng) {
		LatLonPoint point = new LatLonPoint(aLat, aLng);
		// The query uses the 200 m radius and tags the point with the "autonavi" coordinate type.
		RegeocodeQuery query = new RegeocodeQuery(point, SEARCH_RADIUS, "autonavi");
		if(geocodeSearch!=null){
			geocodeSearch.getFromLocationAsyn(query);
		}

	}

	public void setOnRegeoGetListener(OnRegeoGetListener listener) {
		this.listener = listener;
	}
}
