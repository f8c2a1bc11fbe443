package com.dordero.shunguang.base.model;

import java.util.List;

/**
 * A region: province, city or district, with the next level in childs.
 */
public class AreaModel {

    private Integer id;
    private String regionName;
    private List<AreaModel> childs;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getRegionName() { return regionName; }
    public void setRegionName(String regionName) { this.regionName = regionName; }
    public List<AreaModel> getChilds() { return childs; }
    public void setChilds(List<AreaModel> childs) { this.childs = childs; }
}
