/*
 * Describes one picture category: its name, id, picture count, timestamp, localized names and a
 * list of ItemInfo pictures. It can be passed between components as a Parcelable, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.evvelix.always.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CategoryBean implements Parcelable {

    public String Name;     //分类名称
    public String CategoryUuid; //分类UUID
    public int Counts;  //分类图片总计
    public long Timestamp;  //时间戳

    /**
     * Named List, which only shadows the java.util.List type name inside expressions; getSortList
     * and setList expose it.
     */
    private List<ItemInfo> List;    //图片列表

    public LocalizationBean Localization;   //本地化

    /**
     * Appends to an existing list only; if no list was set or the argument is null, the call does
     * nothing and does not create a list.
     */
    public void addItems(List<ItemInfo> itemInfoList) {
        if (List == null || itemInfoList == null) {
            return;
        }
        List.addAll(itemInfoList);
    }

    @Override
    public boolean equals(Object obj) {
        // Two categories are equal when their CategoryUuid values match; name, count, pictures and
        // every other field are ignored.
        return obj instanceof CategoryBean
                && ((CategoryBean) obj).CategoryUuid.equals(CategoryUuid);
    }

    public List<ItemInfo> getSortList() {
        return List;
    }

    public CategoryBean() {
    }

    public void setList(List<ItemInfo> list) {
        List = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Name);
        dest.writeString(this.CategoryUuid);
        dest.writeInt(this.Counts);
        dest.writeLong(this.Timestamp);
        // A null list is written as null and comes back as null from createTypedArrayList on the
        // read side.
        dest.writeTypedList(this.List);
        dest.writeParcelable(this.Localization, flags);
    }

    protected CategoryBean(Parcel in) {
        this.Name = in.readString();
        this.CategoryUuid = in.readString();
        this.Counts = in.readInt();
        this.Timestamp = in.readLong();
        this.List = in.createTypedArrayList(ItemInfo.CREATOR);
        this.Localization = in.readParcelable(LocalizationBean.class.getClassLoader());
    }

    public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel source) {
            return new CategoryBean(source);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };
}
