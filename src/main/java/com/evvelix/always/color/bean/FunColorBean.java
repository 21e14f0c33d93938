/*
 * Holds one entry with a position string, two integer lists named indexes and sizes, and a
 * ColorBean, all exposed through plain getters and setters.
 */
package com.evvelix.always.color.bean;

import androidx.annotation.Nullable;

import java.util.List;

public class FunColorBean {
    private String position;
    private List<Integer> indexes;
    private List<Integer> sizes;
    private ColorBean color;

    public ColorBean getColor() {
        return color;
    }

    public List<Integer> getIndexes() {
        return indexes;
    }

    public String getPosition() {
        return position;
    }

    public List<Integer> getSizes() {
        return sizes;
    }

    public void setColor(ColorBean color) {
        this.color = color;
    }

    public void setIndexes(List<Integer> indexes) {
        this.indexes = indexes;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSizes(List<Integer> sizes) {
        this.sizes = sizes;
    }

    /**
     * Delegates to Object.equals, so two instances count as equal only when they are the same
     * object, even if their fields match.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        return super.equals(obj);
    }
}
