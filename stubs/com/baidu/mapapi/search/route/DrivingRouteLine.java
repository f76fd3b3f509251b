// Stand-in for the Baidu Map SDK's DrivingRouteLine: here a straight line from start to terminal.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {

    DrivingRouteLine(LatLng starting, LatLng terminal) {
        super(starting, terminal);
    }
}
