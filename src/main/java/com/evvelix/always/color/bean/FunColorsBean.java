/*
 * Wraps a list of FunColorBean entries; the list stays null until it is assigned.
 */
package com.evvelix.always.color.bean;

import java.util.List;

public class FunColorsBean {
    private List<FunColorBean> entities;

    public List<FunColorBean> getEntities() {
        return entities;
    }

    public void setEntities(List<FunColorBean> entities) {
        this.entities = entities;
    }
}
