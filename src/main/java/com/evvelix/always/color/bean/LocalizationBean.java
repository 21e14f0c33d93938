/*
 * Holds one localized string for each language code. Gson maps the two Chinese variants from the
 * keys "zh-Hans" and "zh-Hant", since a hyphen cannot appear in a Java field name. writeToParcel
 * and the Parcel constructor go through the eleven fields in the same order, so a field added to
 * one must be added to the other at the same position.
 */
package com.evvelix.always.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocalizationBean implements Parcelable {

    public String en;
    /**
     * Without this annotation Gson would look for a key spelled zhHans and leave the field null.
     */
    @SerializedName("zh-Hans")
    public String zhHans;
    @SerializedName("zh-Hant")
    public String zhHant;
    public String ru;
    public String fr;
    public String es;
    public String de;
    public String ja;
    public String ko;
    public String it;
    public String pt;

    public LocalizationBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.en);
        dest.writeString(this.zhHans);
        dest.writeString(this.zhHant);
        dest.writeString(this.ru);
        dest.writeString(this.fr);
        dest.writeString(this.es);
        dest.writeString(this.de);
        dest.writeString(this.ja);
        dest.writeString(this.ko);
        dest.writeString(this.it);
        dest.writeString(this.pt);
    }

    protected LocalizationBean(Parcel in) {
        this.en = in.readString();
        this.zhHans = in.readString();
        this.zhHant = in.readString();
        this.ru = in.readString();
        this.fr = in.readString();
        this.es = in.readString();
        this.de = in.readString();
        this.ja = in.readString();
        this.ko = in.readString();
        this.it = in.readString();
        this.pt = in.readString();
    }

    public static final Creator<LocalizationBean> CREATOR = new Creator<LocalizationBean>() {
        @Override
        public LocalizationBean createFromParcel(Parcel source) {
            return new LocalizationBean(source);
        }

        @Override
        public LocalizationBean[] newArray(int size) {
            return new LocalizationBean[size];
        }
    };
}
