// Stand-in for the Baidu Map SDK's Overlay: something shown on a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {

    BaiduMap map;

    public void remove() {
        if (map != null) map.overlays.remove(this);
        map = null;
    }
}
