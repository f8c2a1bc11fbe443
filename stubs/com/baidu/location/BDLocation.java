// Stand-in for Baidu location's BDLocation: a fix with an address, as a test hands it in.
package com.baidu.location;

public class BDLocation {
    private final String province, city, district;

    public BDLocation(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return province + city + district;
    }

    /**
     * Fixed 161 here, like the 0 coordinates below; the real class reports the actual fix.
     */
    public int getLocType() {
        return 161;
    }

    public String getTime() {
        return null;
    }

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }

    public float getRadius() {
        return 0;
    }
}
