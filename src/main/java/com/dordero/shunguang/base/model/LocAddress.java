/*
 * Holds a located address at three levels, province, city and district, each with a name and a
 * boxed id that stays null until set.
 */
package com.dordero.shunguang.base.model;

public class LocAddress {

    private String province;
    /**
     * Boxed like the other ids, so an unset id reads as null rather than 0.
     */
    private Integer provinceId;
    private String city;
    private Integer cityId;
    private String district;
    private Integer districtId;

    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public Integer getProvinceId() { return provinceId; }
    public void setProvinceId(Integer provinceId) { this.provinceId = provinceId; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public Integer getCityId() { return cityId; }
    public void setCityId(Integer cityId) { this.cityId = cityId; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public Integer getDistrictId() { return districtId; }
    public void setDistrictId(Integer districtId) { this.districtId = districtId; }
}
