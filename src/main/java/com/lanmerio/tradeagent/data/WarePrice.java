/*
 * Holds one price of a ware for one price type, with the ware_prices table and column names as
 * constants; the three values are set once in the constructor.
 */
package com.lanmerio.tradeagent.data;

public class WarePrice {
    public static final String TABLE_NAME = "ware_prices";
    public static final String PARENT_UUID = "parent_uuid";
    public static final String PRICE_TYPE_UUID = "price_type_uuid";
    public static final String PRICE = "price";
    private String wareUuid;
    private String priceTypeUuid;
    private float price;

    public WarePrice(String wareUuid, String priceTypeUuid, float price) {
        this.wareUuid = wareUuid;
        this.priceTypeUuid = priceTypeUuid;
        this.price = price;
    }
}
