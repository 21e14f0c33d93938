/*
 * Top-level picture catalog response holding a success flag, a message, a timestamp, a category
 * list, a URL prefix and a theme list. It travels as a Parcelable and nests its CategoryBean and
 * ThemeBean lists through their CREATORs, so each list's items are written and read by those
 * classes.
 */
package com.evvelix.always.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PictureData implements Parcelable {
    public boolean isSuccess;
    public String ResultMessage;    //响应信息
    public long Timestamp;  //时间戳
    public List<CategoryBean> Category; // 分类数据
    public String PicturePrefix;    //URL前缀，拼接完整URL
    public List<ThemeBean> Theme;   //主题列表

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The success flag goes out as a byte. The reader must take the fields in this exact
        // order: flag, message, timestamp, categories, prefix, themes.
        dest.writeByte(this.isSuccess ? (byte) 1 : (byte) 0);
        dest.writeString(this.ResultMessage);
        dest.writeLong(this.Timestamp);
        dest.writeTypedList(this.Category);
        dest.writeString(this.PicturePrefix);
        dest.writeTypedList(this.Theme);
    }

    public PictureData() {
    }

    protected PictureData(Parcel in) {
        this.isSuccess = in.readByte() != 0;
        this.ResultMessage = in.readString();
        this.Timestamp = in.readLong();
        this.Category = in.createTypedArrayList(CategoryBean.CREATOR);
        this.PicturePrefix = in.readString();
        this.Theme = in.createTypedArrayList(ThemeBean.CREATOR);
    }

    public static final Creator<PictureData> CREATOR = new Creator<PictureData>() {
        @Override
        public PictureData createFromParcel(Parcel source) {
            return new PictureData(source);
        }

        @Override
        public PictureData[] newArray(int size) {
            return new PictureData[size];
        }
    };
}
