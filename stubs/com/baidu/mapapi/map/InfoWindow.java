// Stand-in for the Baidu Map SDK's InfoWindow: a view shown above a position of the map.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    public final View view;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
    }
}
