/*
 * Represents one order: number, date, contractor and price type references, a numeric state,
 * comment, user, delivery date, address and type, and two sets of item count and sum totals, one
 * plain and one suffixed 1C. The constructor takes ids only; setContractor and setPriceType later
 * attach the full objects and copy their uuids into the id fields, so the object and its id stay
 * matched when set that way. getStateValue turns the state code into a display label, and
 * constants name a table and its keys for other code.
 */
package com.lanmerio.tradeagent.data;

public class Order {
    public static final String TABLE_NAME = "orders";
    public static final String UUID = "uuid";
    public static final String ORDER_NUMBER = "order_number";
    public static final String ORDER_DATE = "order_date";
    public static final String CONTRACTOR_UUID = "contractor_uuid";
    public static final String PRICE_TYPE_UUID = "price_type_uuid";
    public static final String STATE = "state";
    public static final String COMMENT = "comment";
    public static final String USER_UUID = "user_uuid";
    public static final String DELIVERY_DATE = "delivery_date";
    public static final String DELIVERY_ADDRESS = "delivery_address";
    public static final String IS_VISIBLE = "is_visible";
    public static final String ORDER_DATE_MILLISECONDS = "order_date_milliseconds";
    public static final String CARD = "card";
    public static final String MARKETING = "marketing";
    public static final String IS_NEW = "is_new";
    public static final String DELIVERY_TYPE = "delivery_type";
    public static final String DATE_CHANGE = "date_change";

    /**
     * State codes read by getStateValue; there is no code 4, and nothing here limits setState to
     * these values.
     */
    public static final int STATE_DRAFT = 0;
    public static final int STATE_SEND = 1;
    public static final int STATE_SENDED = 2;
    public static final int STATE_RESERVED = 3;
    public static final int STATE_CANSEL = 5;
    public static final int STATE_IN_STOCK = 6;
    public static final int STATE_PERFORMED = 7;

    private String uuid;
    private String orderNumber;
    private String orderDate;
    private String contractorUuid;
    /**
     * contractor and priceType stay null until their setters run; the constructor fills only the
     * uuid fields.
     */
    private Contractor contractor;
    private String priceTypeUuid;
    private PriceType priceType;
    private int state;
    private String comment;
    private String userUuid;
    private float wareCount;
    private float wareCount1C;
    private float orderSum1C;
    private float orderSum;
    private String deliveryDate;
    private String deliveryAddress;
    private int deliveryType;

    /**
     * Note the argument order: counts (wareCount, wareCount1C) come before sums (orderSum,
     * orderSum1C), and state sits between the sums and priceTypeUuid.
     */
    public Order(String uuid, String orderNumber, String orderDate, String contractorUuid, float wareCount, float wareCount1C,
                 float orderSum, float orderSum1C, int state, String priceTypeUuid, String deliveryDate, String userUuid,
                 String comment, String deliveryAddress, int deliveryType) {
        this.uuid = uuid;
        this.orderNumber = orderNumber;
        this.orderDate = orderDate;
        this.wareCount = wareCount;
        this.wareCount1C = wareCount1C;
        this.orderSum = orderSum;
        this.orderSum1C = orderSum1C;
        this.contractorUuid = contractorUuid;
        this.state = state;
        this.priceTypeUuid = priceTypeUuid;
        this.deliveryDate = deliveryDate;
        this.userUuid = userUuid;
        // A null comment or delivery address becomes an empty string here, but setComment and
        // setDeliveryAddress store whatever they receive, null included.
        if(comment == null)
            this.comment = "";
        else
            this.comment = comment;
        if(deliveryAddress == null)
            this.deliveryAddress = "";
        else
            this.deliveryAddress = deliveryAddress;
        this.deliveryType = deliveryType;
    }

    public String getUuid() {
        return uuid;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public float getOrderSum() {
        return orderSum;
    }

    public int getState() {
        return state;
    }

    public String getContractorUuid() {
        return contractorUuid;
    }

    public Contractor getContractor() {
        return contractor;
    }

    public void setContractor(Contractor contractor) {
        this.contractor = contractor;
        // Passing null clears the id to an empty string rather than null. Otherwise the id is read
        // from the contractor itself, so the object and contractorUuid agree.
        if(contractor == null)
            this.contractorUuid = "";
        else
            this.contractorUuid = contractor.getUuid();
    }

    public String getPriceTypeUuid() {
        return priceTypeUuid;
    }

    public PriceType getPriceType() {
        return priceType;
    }

    public void setPriceType(PriceType priceType) {
        this.priceType = priceType;
        // Same rule as setContractor: null gives an empty id, otherwise the price type's own uuid
        // is copied in.
        if(priceType == null)
            this.priceTypeUuid = "";
        else
            this.priceTypeUuid = priceType.getUuid();
    }

    public float getWareCount() {
        return wareCount;
    }

    public float getWareCount1C() {
        return wareCount1C;
    }

    public float getOrderSum1C() {
        return orderSum1C;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public String getComment() {
        return comment;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Maps each known state code to a Russian label: 0 draft, 1 to upload, 2 uploaded, 3 reserve,
     * 5 cancelled, 6 being assembled, 7 shipped. Any other value, such as 4 or -1, gives an empty
     * string.
     */
    public String getStateValue() {
        if(this.state == Order.STATE_DRAFT) {
            return "Черновик";
        } else if (this.state == STATE_SEND) {
            return "Выгрузить";
        } else if (this.state == STATE_SENDED) {
            return "Выгружен";
        } else if (this.state == STATE_CANSEL) {
            return "Отменен";
        } else if (this.state == STATE_PERFORMED) {
            return "Отгружен";
        } else if (this.state == STATE_IN_STOCK) {
            return "Комплектуется";
        } else if (this.state == STATE_RESERVED) {
            return "Резерв";
        } else {
            return "";
        }
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Sets only the id and leaves any attached contractor object unchanged, so afterwards
     * getContractor may carry a different uuid; setPriceTypeUuid behaves the same way.
     */
    public void setContractorUuid(String contractorUuid) {
        this.contractorUuid = contractorUuid;
    }

    public void setPriceTypeUuid(String priceTypeUuid) {
        this.priceTypeUuid = priceTypeUuid;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }
}
