/*
 * Describes one price type by uuid and name, with constants naming a table and its keys for other
 * code. toString returns the name, so the object shows as its name in text.
 */
package com.lanmerio.tradeagent.data;

public class PriceType {
    public static final String TABLE_NAME = "price_types";
    public static final String UUID = "uuid";
    public static final String NAME = "name";
    public static final String IS_VISIBLE = "is_visible";
    public static final String DATE_CHANGE = "date_change";

    private String uuid;
    private String name;
    private boolean isView;

    @Override
    public String toString() {
        return name;
    }

    public PriceType(String uuid, String name, int isView) {
        this.uuid = uuid;
        this.name = name;
        // Only 1 sets the view flag; any other int gives false.
        if(isView == 1) {
            this.isView = true;
        } else {
            this.isView = false;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }
}
