// Stand-in for the Baidu Map SDK's PoiCitySearchOption: a keyword search in a city.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

    String city;
    String keyword;

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /** The stand-in finds one place, so there is a single page. */
    public PoiCitySearchOption pageNum(int pageNum) {
        return this;
    }
}
