// Stand-in for the Baidu Map SDK's PoiSearch (the map search service can't be had here): a city
// search finds one place named by the keyword at the last location fix (NO_ERROR), or nothing when
// there is no fix (RESULT_NOT_FOUND). The result arrives on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final PoiResult result = new PoiResult();
        BDLocation fix = LocationClient.getLastFix();
        if (fix == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            PoiInfo poi = new PoiInfo();
            poi.name = option.keyword;
            poi.city = option.city;
            poi.location = new LatLng(fix.getLatitude(), fix.getLongitude());
            result.pois.add(poi);
            result.error = SearchResult.ERRORNO.NO_ERROR;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
        return true;
    }
}
