// Stand-in for the Baidu Map SDK's PoiSearch (the map search service can't be had here): a city
// search finds one place named by the keyword at the city's position in cities.txt beside this class
// (NO_ERROR), or nothing for a city the table lacks (RESULT_NOT_FOUND). The result arrives on the
// main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class PoiSearch {

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** Drops the listener: results of searches still running are not delivered. */
    public void destroy() {
        listener = null;
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final PoiResult result = new PoiResult();
        LatLng place = cityPosition(option.city);
        if (place == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            PoiInfo poi = new PoiInfo();
            poi.name = option.keyword;
            poi.city = option.city;
            poi.location = place;
            result.pois.add(poi);
            result.error = SearchResult.ERRORNO.NO_ERROR;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
        return true;
    }

    /** The city's line of cities.txt (name,latitude,longitude) as a position, or null. */
    private static LatLng cityPosition(String city) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PoiSearch.class.getResourceAsStream("cities.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split(",");
                if (f[0].equals(city)) return new LatLng(Double.parseDouble(f[1]), Double.parseDouble(f[2]));
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
