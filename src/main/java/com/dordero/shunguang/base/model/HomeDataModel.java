/*
 * Plain data holder that a home-screen payload is bound into: a banner list, two lists of
 * HomeAppModel entries and a list of profile configuration entries, each null until its setter
 * runs.
 */
package com.dordero.shunguang.base.model;

import java.util.ArrayList;
import java.util.List;

public class HomeDataModel {

    private List<BannerModel> banner; //轮播图
    /**
     * Both app lists are typed as ArrayList rather than List, so their setters accept only
     * ArrayList instances and the getters hand back the same stored list, not a copy.
     */
    private ArrayList<HomeAppModel> happ;
    private ArrayList<HomeAppModel> homeBtnList;
    private List<ProfileConfigJSON> profileConfig; //个人中心配置


    public List<BannerModel> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerModel> banner) {
        this.banner = banner;
    }

    public ArrayList<HomeAppModel> getHapp() {
        return happ;
    }

    public void setHapp(ArrayList<HomeAppModel> happ) {
        this.happ = happ;
    }

    public List<ProfileConfigJSON> getProfileConfig() {
        return profileConfig;
    }

    public void setProfileConfig(List<ProfileConfigJSON> profileConfig) {
        this.profileConfig = profileConfig;
    }

    public ArrayList<HomeAppModel> getHomeBtnList() {
        return homeBtnList;
    }

    public void setHomeBtnList(ArrayList<HomeAppModel> homeBtnList) {
        this.homeBtnList = homeBtnList;
    }

}
