/*
 * Describes one theme: its id, product id, author, cover and background URLs, timestamp, localized
 * name and description, picture count and picture list. ThemeBean and its nested NameBean are both
 * Parcelable. The outer writer nests each NameBean through writeParcelable and the ItemInfo list
 * through writeTypedList, and the Parcel constructor reads them back in the same sequence.
 */
package com.evvelix.always.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThemeBean implements Parcelable {
    public String ThemeUuid;    //主题UUID
    public String ProductId;    //商品ID
    public String Author;       //作者
    public String Cover;        //主题封面URL
    public String Background;   //背景URL
    public long Timestamp;      //时间戳

    public NameBean Name;       //主题名称本地化字典
    public NameBean Description;    //主题描述本地化多语言字典

    public int Counts;      //图片总计

    /**
     * Kept private and exposed through getList and setList; a null list survives a Parcel round
     * trip as null.
     */
    private List<ItemInfo> List;    //图片列表

    /**
     * Localized dictionary for seven languages. Unlike LocalizationBean it has no ja, ko, it or pt
     * field, and its write order starts with zhHans rather than en.
     */
    public static class NameBean implements Parcelable{ //多语言本地化字典

        @SerializedName("zh-Hans")
        public String zhHans;
        public String en;
        @SerializedName("zh-Hant")
        public String zhHant;
        public String ru;
        public String fr;
        public String es;
        public String de;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here is zhHans, en, zhHant, ru, fr, es, de, and the Parcel constructor
            // below must match it exactly, or strings land in the wrong language fields.
            dest.writeString(this.zhHans);
            dest.writeString(this.en);
            dest.writeString(this.zhHant);
            dest.writeString(this.ru);
            dest.writeString(this.fr);
            dest.writeString(this.es);
            dest.writeString(this.de);
        }

        public NameBean() {
        }

        protected NameBean(Parcel in) {
            this.zhHans = in.readString();
            this.en = in.readString();
            this.zhHant = in.readString();
            this.ru = in.readString();
            this.fr = in.readString();
            this.es = in.readString();
            this.de = in.readString();
        }

        public static final Creator<NameBean> CREATOR = new Creator<NameBean>() {
            @Override
            public NameBean createFromParcel(Parcel source) {
                return new NameBean(source);
            }

            @Override
            public NameBean[] newArray(int size) {
                return new NameBean[size];
            }
        };
    }

    public List<ItemInfo> getList() {
        return List;
    }

    public void setList(List<ItemInfo> list) {
        List = list;
    }

    public ThemeBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ThemeUuid);
        dest.writeString(this.ProductId);
        dest.writeString(this.Author);
        dest.writeString(this.Cover);
        dest.writeString(this.Background);
        dest.writeLong(this.Timestamp);
        // writeParcelable stores the class name ahead of the data, which is why the reader passes
        // NameBean's class loader; a null Name or Description is written as null and read back as
        // null.
        dest.writeParcelable(this.Name, flags);
        dest.writeParcelable(this.Description, flags);
        dest.writeInt(this.Counts);
        dest.writeTypedList(this.List);
    }

    protected ThemeBean(Parcel in) {
        this.ThemeUuid = in.readString();
        this.ProductId = in.readString();
        this.Author = in.readString();
        this.Cover = in.readString();
        this.Background = in.readString();
        this.Timestamp = in.readLong();
        this.Name = in.readParcelable(NameBean.class.getClassLoader());
        this.Description = in.readParcelable(NameBean.class.getClassLoader());
        this.Counts = in.readInt();
        // The picture list is read last, matching the writer's final writeTypedList.
        this.List = in.createTypedArrayList(ItemInfo.CREATOR);
    }

    public static final Creator<ThemeBean> CREATOR = new Creator<ThemeBean>() {
        @Override
        public ThemeBean createFromParcel(Parcel source) {
            return new ThemeBean(source);
        }

        @Override
        public ThemeBean[] newArray(int size) {
            return new ThemeBean[size];
        }
    };
}
