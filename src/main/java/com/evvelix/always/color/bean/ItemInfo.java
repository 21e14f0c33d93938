/*
 * Describes one picture: its id, pixel data string, timestamp, full and cover image URLs, unlock
 * type and count, art type, click count and a transparency flag. It is a Parcelable, so the Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.evvelix.always.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemInfo implements Parcelable {

    public String Uuid; // 图片

    public String Art_data;   //pix信息

    public long Timestamp;  //时间戳

    public String Art_complete_preview_l;   //原图URL

    public String Art_cover_preview_l;  //缩略图URL

    public String Unlock_type_android;  //Android解锁类型

    public String Art_type;     // 图类型

    public int Clicks;  //点击次数

    public int Unlock_times; //解锁次数
    public boolean Transparent; // 线稿图是否为透明背景

    /**
     * 缩略图或原图是否为GIF
     */
    public boolean isGif() {
        // A null cover URL throws NullPointerException. The full URL is read only when the cover
        // does not end in ".gif", and then it must be non-null too. The match is case-sensitive,
        // so "a.GIF" gives false.
        return Art_cover_preview_l.endsWith(".gif") || Art_complete_preview_l.endsWith(".gif");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Uuid);
        dest.writeString(this.Art_data);
        dest.writeLong(this.Timestamp);
        dest.writeString(this.Art_complete_preview_l);
        dest.writeString(this.Art_cover_preview_l);
        dest.writeString(this.Unlock_type_android);
        dest.writeString(this.Art_type);
        dest.writeInt(this.Clicks);
        dest.writeInt(this.Unlock_times);
        // The flag is written as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.Transparent ? (byte) 1 : (byte) 0);
    }

    public ItemInfo() {
    }

    protected ItemInfo(Parcel in) {
        this.Uuid = in.readString();
        this.Art_data = in.readString();
        this.Timestamp = in.readLong();
        this.Art_complete_preview_l = in.readString();
        this.Art_cover_preview_l = in.readString();
        this.Unlock_type_android = in.readString();
        this.Art_type = in.readString();
        this.Clicks = in.readInt();
        this.Unlock_times = in.readInt();
        this.Transparent = in.readByte() != 0;
    }

    public static final Creator<ItemInfo> CREATOR = new Creator<ItemInfo>() {
        @Override
        public ItemInfo createFromParcel(Parcel source) {
            return new ItemInfo(source);
        }

        @Override
        public ItemInfo[] newArray(int size) {
            return new ItemInfo[size];
        }
    };
}
