package com.evvelix.always.color.bean;

/**
 * The colour of a fun colour entry (FunColorBean.color). No code reads its fields, so it has
 * none.
 */
public class ColorBean {
}
