// Stand-in for the overlay helper that ships with the Baidu Map SDK samples: adds a group of
// overlays to a BaiduMap and removes them again.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager {

    protected final BaiduMap mBaiduMap;
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        removeFromMap();
        for (OverlayOptions o : getOverlayOptions()) {
            overlays.add(mBaiduMap.addOverlay(o));
        }
    }

    public final void removeFromMap() {
        for (Overlay o : overlays) {
            o.remove();
        }
        overlays.clear();
    }

    /** Centres the map on the markers, zoomed so that their span fits. */
    public void zoomToSpan() {
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        boolean any = false;
        for (Overlay o : overlays) {
            if (!(o instanceof Marker)) continue;
            LatLng p = ((Marker) o).getPosition();
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLon = Math.min(minLon, p.longitude);
            maxLon = Math.max(maxLon, p.longitude);
            any = true;
        }
        if (!any) return;
        double span = Math.max(maxLat - minLat, maxLon - minLon);
        // The SDK sample fits the markers' bounds to the view; here zoom is log2(360 / widest span
        // in degrees), kept between 3 and the map's maximum, so a 1.40625-degree span gives 8.
        float zoom = (float) Math.max(3, Math.min(mBaiduMap.getMaxZoomLevel(), Math.log(360 / Math.max(span, 1e-6)) / Math.log(2)));
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
                new LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2), zoom));
    }
}
