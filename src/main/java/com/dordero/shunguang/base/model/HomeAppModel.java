/*
 * Grid button data whose natural order follows sort and whose equality follows url alone.
 */
package com.dordero.shunguang.base.model;

/**
 * A button of the home grid, ordered by sort.
 */
public class HomeAppModel implements Comparable<HomeAppModel> {

    private String icon;
    private String name;
    private String url;
    private int sort;

    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }

    @Override
    public int compareTo(HomeAppModel another) {
        // Sorts ascending by sort: sort 1 comes before sort 3 because 1 - 3 = -2.
        return sort - another.sort;
    }

    /** AppMoreActivity: the same app by its url */
    @Override
    public boolean equals(Object o) {
        // A null url makes a model unequal to everything, itself included; icon, name and sort
        // play no part in the comparison.
        return o instanceof HomeAppModel && url != null && url.equals(((HomeAppModel) o).url);
    }
}
