/*
 * Integer codes for the row kinds a selection list can hold; SelectionTemplate stores one per row
 * and gives TYPE_SEPERATOR rows height 10 and all others 50.
 */
package com.bradalin.common.view.selection.model;

/**
 * 设置中心列表item的类型
 */
public interface SelectionType {
    public final static int TYPE_DEFAULE = 1;
    public final static int TYPE_TOGGLE = 2;
    public final static int TYPE_HEAD = 3;
    public final static int TYPE_SEPERATOR = 4;
    public final static int TYPE_LINE = 5;
    public final static int TYPE_BUTTON = 6;
    public final static int TYPE_CUSTOM = 7;
    public final static int TYPE_DOUBLE_TITLE = 8;
    public final static int TYPE_TITLE_CONTENT = 9;
    public final static int TYPE_RIGHT_IMAGE_DEFAULE = 10;

}
