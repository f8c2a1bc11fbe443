// Stand-in for Baidu location's LocationClientOption: the stand-in device takes no options.
package com.baidu.location;

/**
 * Every setter here ignores its argument; the Baidu class stores each option.
 */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode mode) {}

    public void setCoorType(String coorType) {}

    public void setIsNeedAddress(boolean need) {}

    public void setOpenGps(boolean open) {}

    public void setLocationNotify(boolean notify) {}

    public void setIsNeedLocationDescribe(boolean need) {}

    public void setIsNeedLocationPoiList(boolean need) {}

    public void setIgnoreKillProcess(boolean ignore) {}

    public void SetIgnoreCacheException(boolean ignore) {}

    public void setEnableSimulateGps(boolean enable) {}

    public void setScanSpan(int millis) {}
}
