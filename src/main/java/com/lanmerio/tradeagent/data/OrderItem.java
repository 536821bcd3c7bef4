/*
 * Models one line of an order: the order's uuid, the line number, the ware's id and name, count,
 * price and sum, a second count and sum suffixed 1C, and optionally a full Ware object. It is
 * Serializable, so it can be written with Java object streams, and constants name a table and its
 * keys for other code.
 */
package com.lanmerio.tradeagent.data;

import java.io.Serializable;

public class OrderItem implements Serializable {
    public static final String TABLE_NAME = "order_items";
    public static final String ORDER_UUID = "order_uuid";
    public static final String NUMBER_STRING = "number_string";
    public static final String WARE_UUID = "ware_uuid";
    public static final String WARE_COUNT = "ware_count";
    public static final String WARE_PRICE = "ware_price";
    public static final String WARE_NAME = "ware_name";
    public static final String WARE_SUM = "ware_sum";
    public static final String WARE_COUNT_1C = "ware_count_1c";
    public static final String WARE_SUM_1C = "ware_sum_1c";

    private String orderUuid;
    private int numberString;
    private String wareUuid;
    /**
     * Set only through setWare and null until then. Serialization writes this field too, so a
     * non-null Ware must also be Serializable, or writing fails with NotSerializableException.
     */
    private Ware ware;
    private String wareName;
    private int wareCount;
    private float warePrice;
    private float wareSum;
    private int wareCount1C;
    private float wareSum1C;

    /**
     * Argument order is count, price, sum, then the 1C count and sum.
     */
    public OrderItem(String orderUuid, int numberString, String wareUuid, String wareName, int wareCount, float warePrice,
                     float wareSum, int wareCount1C, float wareSum1C) {
        this.orderUuid = orderUuid;
        this.numberString = numberString;
        this.wareUuid = wareUuid;
        this.wareName = wareName;
        this.wareCount = wareCount;
        this.warePrice = warePrice;
        this.wareSum = wareSum;
        this.wareCount1C = wareCount1C;
        this.wareSum1C = wareSum1C;
    }

    public String getOrderUuid() {
        return orderUuid;
    }

    public void setOrderUuid(String orderUuid) {
        this.orderUuid = orderUuid;
    }

    public int getNumberString() {
        return numberString;
    }

    public void setNumberString(int numberString) {
        this.numberString = numberString;
    }

    public String getWareUuid() {
        return wareUuid;
    }

    public void setWareUuid(String wareUuid) {
        this.wareUuid = wareUuid;
    }

    public int getWareCount() {
        return wareCount;
    }

    /**
     * Only the count changes; wareSum is never recomputed from count times price here, so a caller
     * changing one must set the other. For example, count 3 at price 2.5 needs setWareSum(7.5).
     */
    public void setWareCount(int wareCount) {
        this.wareCount = wareCount;
    }

    public float getWareSum() {
        return wareSum;
    }

    public void setWareSum(float wareSum) {
        this.wareSum = wareSum;
    }

    public void setWareName(String wareName) {
        this.wareName = wareName;
    }

    public String getWareName() {
        return wareName;
    }

    public float getWarePrice() {
        return warePrice;
    }

    public float getWareSum1C() {
        return wareSum1C;
    }

    public int getWareCount1C() {
        return wareCount1C;
    }

    public Ware getWare() {
        return ware;
    }

    public void setWare(Ware ware) {
        this.ware = ware;
    }
}
