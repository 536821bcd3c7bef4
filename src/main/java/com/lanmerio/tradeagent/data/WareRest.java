/*
 * Holds the rest and free quantities of one ware, keyed by its uuid, with column names as
 * constants; values are set once in the constructor and only read afterwards.
 */
package com.lanmerio.tradeagent.data;

public class WareRest {
    public static final String WARE_UUID = "ware_uuid";
    public static final String REST = "rest";
    public static final String FREE = "free";
    public static final String DATE_CHANGE = "date_change";
    private String wareUuid;
    private float rest;
    private float free;

    public WareRest(String wareUuid, float rest, float free) {
        this.wareUuid = wareUuid;
        this.rest = rest;
        this.free = free;
    }

    public String getWareUuid() {
        return wareUuid;
    }

    public float getRest() {
        return rest;
    }

    public float getFree() {
        return free;
    }
}
