/*
 * Holds a banner-list response made of a result message, an int timestamp, a success flag and a
 * list of banners. Each banner carries an image, a type, an id and a Target, and the Target names
 * a category, picture, theme or link. Every field is a plain getter and setter pair with no
 * validation, so any of them stays null until it is assigned.
 */
package com.evvelix.always.color.bean;

import java.util.List;

public class BannerData {

    /**
     * Destination of one banner; nothing here checks which of its four fields are set, so readers
     * must handle any of them being null.
     */
    public static class Target {
        private String CategoryUuid;
        private String Picture_uuid;
        private String Reference_link;
        private String Theme_uuid;

        public String getCategoryUuid() {
            return CategoryUuid;
        }

        public String getPicture_uuid() {
            return Picture_uuid;
        }

        public String getReference_link() {
            return Reference_link;
        }

        public String getTheme_uuid() {
            return Theme_uuid;
        }

        public void setCategoryUuid(String CategoryUuid) {
            this.CategoryUuid = CategoryUuid;
        }

        public void setPicture_uuid(String Picture_uuid) {
            this.Picture_uuid = Picture_uuid;
        }

        public void setReference_link(String Reference_link) {
            this.Reference_link = Reference_link;
        }

        public void setTheme_uuid(String Theme_uuid) {
            this.Theme_uuid = Theme_uuid;
        }
    }

    /**
     * One banner entry; its field Target shares a name with the nested type Target, and Java tells
     * the two apart by context.
     */
    public static class BannerBean {
        private String Image;
        private Target Target;
        private String Type;
        private String Uuid;

        public String getImage() {
            return Image;
        }

        public Target getTarget() {
            return Target;
        }

        public String getType() {
            return Type;
        }

        public String getUuid() {
            return Uuid;
        }

        public void setImage(String Image) {
            this.Image = Image;
        }

        public void setTarget(Target Target) {
            this.Target = Target;
        }

        public void setType(String Type) {
            this.Type = Type;
        }

        public void setUuid(String Uuid) {
            this.Uuid = Uuid;
        }
    }

    private String ResultMessage;
    /**
     * Stored as an int, unlike the long timestamps in CategoryBean, ItemInfo and PictureData.
     */
    private int Timestamp;
    private boolean isSuccess;
    private List<BannerBean> Banner;

    public List<BannerBean> getBanner() {
        return Banner;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    public int getTimestamp() {
        return Timestamp;
    }

    /**
     * The getter is named isIsSuccess and the setter setIsSuccess, so callers must use exactly
     * these names.
     */
    public boolean isIsSuccess() {
        return isSuccess;
    }

    public void setBanner(List<BannerBean> Banner) {
        this.Banner = Banner;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setResultMessage(String ResultMessage) {
        this.ResultMessage = ResultMessage;
    }

    public void setTimestamp(int Timestamp) {
        this.Timestamp = Timestamp;
    }
}
