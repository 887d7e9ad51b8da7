/*
 * Runs an AMap nearby POI search around a given point and turns the hits into LocationEntity
 * objects for one OnPoiGetListener. poiSearch builds a first-page query of the configured size,
 * with the type argument as the query keyword, bounds it to a 1000 m circle around the point and
 * registers this object as the callback. onPoiSearched then maps each PoiItem and calls the
 * listener once per answer, with an empty list when nothing usable came back.
 */
package com.quarero.location;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quarero.carnet.p2p.util.LogUtil;
import com.quarero.location.model.LocationEntity;
import com.quarero.location.model.OnPoiGetListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据坐标POI搜索
 *
 */

public class TimaLocationPoiManager implements PoiSearch.OnPoiSearchListener {
    /**
     * The constructor always overwrites this default of 5.
     */
    private int pageSize = 5;
    private Context context;

    private OnPoiGetListener poiListener;

    public TimaLocationPoiManager(Context context, OnPoiGetListener poiListener, int pageSize) {
        this.context = context;
        this.poiListener = poiListener;
        this.pageSize=pageSize;
    }

    /**
     * POI搜索结束的回调
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        LogUtil.E("onPoiSearched ");
        ArrayList<LocationEntity> locationEntities = new ArrayList<>();
        // rCode is not checked, so a failed search with a null result still reaches the listener,
        // as an empty list rather than null.
        if(poiResult != null && poiResult.getPois() != null) {
            List<PoiItem> poiItems = poiResult.getPois();
            for(PoiItem item : poiItems) {
                LocationEntity entity = new LocationEntity();
                entity.lat = item.getLatLonPoint().getLatitude();
                entity.lng = item.getLatLonPoint().getLongitude();
                entity.city = item.getCityName();
                entity.province = item.getProvinceName();
                // The POI snippet becomes the address, and its title goes into addr_city_district.
                entity.address = item.getSnippet();//地址
                entity.addr_city_district = item.getTitle();//标题
                locationEntities.add(entity);
            }
        }
        // poiListener must be non-null because it is called on every answer.
        poiListener.onPoiGet(locationEntities);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    /**
     * 发起POI搜索，以坐标为中心、1000米为半径
     */
    public void poiSearch(LocationEntity locationEntity, String type) {
        // Each call creates its own PoiSearch, but every one reports to this same object, so
        // answers from overlapping searches are not told apart.
        PoiSearch poiSearch = null;
        PoiSearch.Query query = new PoiSearch.Query(type, "", "");
        query.setPageSize(pageSize);//设置每页数量
        query.setPageNum(1);//设置查询页

        try {
            poiSearch = new PoiSearch(context, query);
            poiSearch.setOnPoiSearchListener(this);
            PoiSearch.SearchBound bound = new PoiSearch.SearchBound(
                    new LatLonPoint(locationEntity.lat, locationEntity.lng), 1000);
            poiSearch.setBound(bound);
            poiSearch.searchPOIAsyn();
        } catch (AMapException e) {
            // If the search cannot be built, the error is only printed and the listener is never
            // called for this request.
            e.printStackTrace();
        }
    }


}
