/*
 * Holds the icon URL and the name of one category cell, and can be passed through a Parcel.
 */
package com.dordero.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cell of the category grid.
 */
public class CategoryModel implements Parcelable {

    private String icon;
    private String name;

    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, icon then name, must match the read order in createFromParcel, or the
        // two fields swap.
        dest.writeString(icon);
        dest.writeString(name);
    }

    /**
     * Rebuilds a model from a Parcel through the no-argument constructor; newArray only allocates
     * an empty array of the requested size.
     */
    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            CategoryModel model = new CategoryModel();
            model.icon = in.readString();
            model.name = in.readString();
            return model;
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
