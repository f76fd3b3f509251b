// Stand-in for the Baidu Location SDK's LocationClientOption. Only the address choice changes what
// the stand-in reports; GPS, coordinate type, scan span and direction don't apply to a set fix.
package com.baidu.location;

public class LocationClientOption {

    boolean needAddress;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
