/*
 * Row data of name, url and sort, whose natural order is ascending by sort.
 */
package com.dordero.shunguang.base.model;

/**
 * A row of the personal centre list, ordered by sort.
 */
public class ProfileConfigJSON implements Comparable<ProfileConfigJSON> {

    private String name;
    private String url;
    private int sort;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }

    @Override
    public int compareTo(ProfileConfigJSON another) {
        // Example: sort 2 against sort 5 gives -3, so the first row comes before the second.
        return sort - another.sort;
    }
}
