/*
 * Holds the data for one row of a settings-style selection list: its type code from SelectionType,
 * an id that click handlers can switch on, an icon resource, title, detail text, color, toggle
 * state, custom view and row height. Every constructor chains down to the five-argument
 * type/id/title/resId/indicator constructor, which sets the row height from the type. The shorter
 * constructors then overwrite detail, color, indicator or checked after that call returns. Every
 * field can still be changed through its setter after construction.
 */
package com.bradalin.common.view.selection.model;

import android.view.View;

/**
 * 设置中心列表的数据模板
 */
public class SelectionTemplate {

    /**
     * Defaults to true; the id/title/detail constructor clears it, and other constructors set it
     * explicitly after chaining.
     */
    private boolean indicator = true;

    private int id;

    private int icon;

    private String title;

    private String detail;

    private int type;

    private int color;

    private View customView;

    /**
     * Row height, 50 by default; the main constructor resets it to 10 for TYPE_SEPERATOR and 50
     * for every other type, so only setItemHeight can give other values.
     */
    private int itemHeight = 50;

    private boolean checked;

    /**
     * Builds a row with no title, icon 0 and the indicator on; makeSeperator and addLine use this.
     */
    public SelectionTemplate(int type, int id) {
        this(type, id, null);
    }

    public SelectionTemplate(int type, int id, String title) {
        this(type, id, title, 0);
    }

    /**
     * Default-type row with an icon; it differs from the (type, id, title) constructor by having
     * the int argument last.
     */
    public SelectionTemplate(int id, String title, int resId) {
        this(SelectionType.TYPE_DEFAULE, id, title, resId);
    }

    /**
     * Detail is set after chaining because the chained constructor takes no detail argument.
     */
    public SelectionTemplate(int id, String title, String detail, int resId) {
        this(SelectionType.TYPE_DEFAULE, id, title, resId);
        this.detail = detail;
    }

    public SelectionTemplate(int id, String title, String detail, int color, int resId) {
        this(SelectionType.TYPE_DEFAULE, id, title, resId);
        this.detail = detail;
        this.color = color;
    }

    /**
     * Unlike the other default-type constructors without an indicator argument, this one hides the
     * indicator.
     */
    public SelectionTemplate(int id, String title, String detail) {
        this(SelectionType.TYPE_DEFAULE, id, title);
        this.detail = detail;
        this.indicator = false;
    }

    public SelectionTemplate(int type, int id, String title, String detail) {
        this(type, id, title, detail, true);
    }

    public SelectionTemplate(int type, int id, String title, String detail, boolean indicator) {
        this(type, id, title);
        this.detail = detail;
        this.indicator = indicator;
    }

    public SelectionTemplate(int id, String title, String detail, boolean indicator) {
        this(SelectionType.TYPE_DEFAULE, id, title);
        this.detail = detail;
        this.indicator = indicator;
    }

    public SelectionTemplate(int id, String title, String detail, int color, boolean indicator) {
        this(SelectionType.TYPE_DEFAULE, id, title);
        this.detail = detail;
        this.indicator = indicator;
        this.color = color;
    }

    /**
     * Toggle row: the type is TYPE_TOGGLE, the icon is 0 and the initial toggle state comes from
     * checked.
     */
    public SelectionTemplate(int id, String title, boolean checked) {
        this(SelectionType.TYPE_TOGGLE, id, title, 0);
        this.checked = checked;
    }

    /**
     * Custom row with no title or icon; the view is kept for getCustomView.
     */
    public SelectionTemplate(int id, View customViw) {
        this(SelectionType.TYPE_CUSTOM, id, null, 0);
        this.customView = customViw;
    }

    public SelectionTemplate(int type, int id, String title, int resId) {
        this(type, id, title, resId, true);
    }

    /**
     * Every other constructor reaches this one; callers that chain here may still overwrite
     * indicator afterwards.
     */
    public SelectionTemplate(int type, int id, String title, int resId, boolean indicator) {
        this.id = id;
        this.icon = resId;
        this.title = title;
        this.type = type;
        if (this.type == SelectionType.TYPE_SEPERATOR) {
            itemHeight = 10;
        } else {
            itemHeight = 50;
        }
        this.indicator = indicator;
    }

    /**
     * Both factories use id 0, so a click handler switching on ids sees 0 for these rows.
     */
    public static SelectionTemplate makeSeperator() {
        return new SelectionTemplate(SelectionType.TYPE_SEPERATOR, 0);
    }

    public static SelectionTemplate addLine() {
        return new SelectionTemplate(SelectionType.TYPE_LINE, 0);
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Returns the toggle state, which is false unless the toggle constructor or setChecked set it.
     */
    public boolean getChekced() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public boolean isIndicator() {
        return indicator;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public View getCustomView() {
        return customView;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }
}
