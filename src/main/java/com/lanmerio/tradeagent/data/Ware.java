/*
 * Holds one product record, or one product group, read from the wares table, with the table and
 * column names kept as constants for building queries. Groups are marked by isGroup and placed in
 * a tree by level and positionNumber. The constructor fills every field in one step, and most
 * fields are then only read through getters; name, uuid, isGroup and unit also have setters. Rest,
 * free, price and sum are floats, so quantities and money carry float rounding.
 */
package com.lanmerio.tradeagent.data;

public class Ware {
    /**
     * Table and column names used when the wares table is queried; they are not tied to the fields
     * below by any code here.
     */
    public static final String TABLE_NAME = "wares";
    public static final String UUID = "uuid";
    public static final String WARE_NAME = "ware_name";
    public static final String SHORT_WARE_NAME = "short_ware_name";
    public static final String PARENT_UUID = "parent_uuid";
    public static final String IS_GROUP = "is_group";
    public static final String UNIT = "unit";
    public static final String IS_VIEW = "is_view";
    public static final String LEVEL = "level";
    public static final String POSITION_NUMBER = "position_number";
    public static final String IS_VISIBLE = "is_visible";
    public static final String IS_GROUP_OPENED = "is_group_opened";
    public static final String DATE_CHANGE = "date_change";
    public static final String FULL_WARE_NAME = "full_ware_name";
    public static final String REST = "rest";
    public static final String FREE = "free";
    public static final String ARTICLE = "article";
    public static final String COLOR_NUMBER = "color_number";
    public static final String BARCODE = "barcode";
    private String  uuid;
    private String  name;
    private String  shortWareName;
    private String  article;
    private boolean isGroup;
    private String  unit;
    private boolean isView;
    private int     level;
    private int     positionNumber;
    private boolean isGroupOpened;
    private String  fullWareName;
    private float rest;
    private float free;
    private String colorNumber;
    private String barcode;
    private float price;
    private float sum;

    /**
     * Parameters come in a different order from the fields: price and sum come before colorNumber
     * and barcode, and isView and isGroupOpened are passed as ints while isGroup is already a
     * boolean.
     */
    public Ware(String uuid, String name, String shortWareName, String article, boolean isGroup, String unit, int level, int isView, int positionNumber, int isGroupOpened,
                String fullWareName, float rest, float free, float price, float sum, String colorNumber, String barcode) {
        this.uuid = uuid;
        this.name = name;
        this.shortWareName =shortWareName;
        this.article = article;
        this.isGroup = isGroup;
        this.unit = unit;
        this.level = level;
        // Only the value 1 means true; 0, 2 or -1 all give false, and the same rule applies to
        // isGroupOpened below.
        if (isView == 1) {
            this.isView = true;
        } else {
            this.isView = false;
        }
        if (isGroupOpened == 1) {
            this.isGroupOpened = true;
        } else {
            this.isGroupOpened = false;
        }
        this.positionNumber = positionNumber;
        this.fullWareName = fullWareName;
        this.rest = rest;
        this.free = free;
        this.price = price;
        this.sum = sum;
        this.colorNumber = colorNumber;
        this.barcode = barcode;
    }

    public String getName() {
        return name;
    }

    public String getArticle() {
        return article;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isView() {
        return isView;
    }

    public int getLevel() {
        return level;
    }

    public int getPositionNumber() {
        return positionNumber;
    }

    public boolean isGroupOpened() {
        return isGroupOpened;
    }

    public String getFullWareName() {
        return fullWareName;
    }

    public float getRest() {
        return rest;
    }

    public float getFree() {
        return free;
    }

    public float getPrice() {
        return price;
    }

    public float getSum() {
        return sum;
    }

    public String getShortWareName() {
        return shortWareName;
    }

    public String getColorNumber() {
        return colorNumber;
    }
}
