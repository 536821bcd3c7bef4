/*
 * Carries one contractor record: identity, owning user, comment, debt, price type, an export
 * marker, seven weekly visit flags, last order date, and delivery and payment type codes. The
 * constructor normalizes two inputs: an int visibility flag becomes a boolean, and a null last
 * order date becomes an empty string. The default address and the contact information list are
 * filled only by their setters and stay null until then. getWorkDays turns the seven visit flags
 * into one readable, comma-separated list of weekday names.
 */
package com.lanmerio.tradeagent.data;

import java.util.List;

public class Contractor {
    public static final String TABLE_NAME = "contractors";
    public static final String UUID = "uuid";
    public static final String NAME = "name";
    public static final String USER_UUID = "user_uuid";
    public static final String IS_VISIBLE = "is_visible";
    public static final String COMMENT = "comment";
    public static final String DEBT = "debt";
    public static final String PRICE_TYPE_UUID = "price_type_uuid";
    public static final String DATE_CHANGE = "date_change";
    public static final String IS_EXPORTED = "is_exported";
    public static final String VISIT_1 = "visit_1";
    public static final String VISIT_2 = "visit_2";
    public static final String VISIT_3 = "visit_3";
    public static final String VISIT_4 = "visit_4";
    public static final String VISIT_5 = "visit_5";
    public static final String VISIT_6 = "visit_6";
    public static final String VISIT_7 = "visit_7";
    public static final String DELIVERY_TYPE = "delivery_type";
    public static final String PAYMENT_TYPE = "payment_type";

    /**
     * Null after construction; only setContactInformationList fills it. The setter stores the
     * reference it is given and the getter returns that same reference, so changes made through
     * the list affect this object.
     */
    private List<ContactInformation> contactInformationList;
    private String uuid;
    private String name;
    private String defaultAddress;
    private String userUuid;
    private String userName;
    private boolean isVisible;
    private String comment;
    private float debt;
    private String priceTypeUuid;
    /**
     * Exported is kept as a raw int with no conversion, unlike the visibility flag.
     */
    private int exported;
    private boolean visit1;
    private boolean visit2;
    private boolean visit3;
    private boolean visit4;
    private boolean visit5;
    private boolean visit6;
    private boolean visit7;
    private String lastOrderDate;
    private int deliveryType;
    private int paymentType;

    /**
     * Visit flags 1 through 7 come in by position, between exported and lastOrderDate; getWorkDays
     * reads visit1 as Monday through visit7 as Sunday.
     */
    public Contractor(String uuid, String name, String userUuid, String userName, int isVisible, String comment,
                      float debt, String priceTypeUuid, int exported, boolean visit1, boolean visit2, boolean visit3,
                      boolean visit4, boolean visit5, boolean visit6, boolean visit7, String lastOrderDate,
                      int deliveryType, int paymentType) {
        this.uuid = uuid;
        this.name = name;
        this.userUuid = userUuid;
        this.userName = userName;
        this.comment = comment;
        this.debt = debt;
        // Only 1 means visible; any other int, including 0 or 2, stores false.
        if(isVisible == 1) {
            this.isVisible = true;
        } else {
            this.isVisible = false;
        }
        this.priceTypeUuid = priceTypeUuid;
        this.exported = exported;
        this.visit1 = visit1;
        this.visit2 = visit2;
        this.visit3 = visit3;
        this.visit4 = visit4;
        this.visit5 = visit5;
        this.visit6 = visit6;
        this.visit7 = visit7;
        this.deliveryType = deliveryType;
        this.paymentType = paymentType;
        // A null date is replaced by an empty string, and there is no setter, so getLastOrderDate
        // never returns null.
        if(lastOrderDate == null) {
            this.lastOrderDate = "";
        } else {
            this.lastOrderDate = lastOrderDate;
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

    /**
     * Returns just the name, so wherever the object is turned into text, such as string
     * concatenation, it shows as its name.
     */
    @Override
    public String toString() {
        return name;
    }

    public void setDefaultAddress(String defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public String getDefaultAddress() {
        return defaultAddress;
    }

    public String getPriceTypeUuid() {
        return priceTypeUuid;
    }

    public float getDebt() {
        return debt;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public String getComment() {
        // The stored comment can be null, since both the constructor and setComment accept it, but
        // callers always receive at least an empty string.
        if(comment == null) {
            return "";
        } else {
            return comment;
        }
    }

    public List<ContactInformation> getContactInformationList() {
        return contactInformationList;
    }

    public void setContactInformationList(List<ContactInformation> contactInformationList) {
        this.contactInformationList = contactInformationList;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getExported() {
        return exported;
    }

    public void setExported(int exported) {
        this.exported = exported;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isVisit1() {
        return visit1;
    }

    public boolean isVisit2() {
        return visit2;
    }

    public boolean isVisit3() {
        return visit3;
    }

    public boolean isVisit4() {
        return visit4;
    }

    public boolean isVisit5() {
        return visit5;
    }

    public boolean isVisit6() {
        return visit6;
    }

    public boolean isVisit7() {
        return visit7;
    }

    public void setVisit1(boolean visit1) {
        this.visit1 = visit1;
    }

    public void setVisit2(boolean visit2) {
        this.visit2 = visit2;
    }

    public void setVisit3(boolean visit3) {
        this.visit3 = visit3;
    }

    public void setVisit4(boolean visit4) {
        this.visit4 = visit4;
    }

    public void setVisit5(boolean visit5) {
        this.visit5 = visit5;
    }

    public void setVisit6(boolean visit6) {
        this.visit6 = visit6;
    }

    public void setVisit7(boolean visit7) {
        this.visit7 = visit7;
    }

    public String getLastOrderDate() {
        return lastOrderDate;
    }

    /**
     * Each set visit flag adds its weekday in fixed order, Monday (visit1) through Sunday
     * (visit7). The first flag found starts the text capitalized, and each later one is appended
     * in lower case after ", ". Example: visit3 and visit5 set with the rest clear gives "Среда,
     * пятница"; with no flags set the result is an empty string.
     */
    public String getWorkDays() {
        String workDays = "";
        if(visit1)
            workDays = "Понедельник";
        // The empty check decides between starting the list and appending to it; visit1 needs no
        // check because it always comes first.
        if(visit2 && workDays == "")
            workDays = "Вторник";
        else if(visit2 && workDays != "")
            workDays += ", вторник";
        if(visit3 && workDays == "")
            workDays = "Среда";
        else if(visit3 && workDays != "")
            workDays += ", среда";
        if(visit4 && workDays == "")
            workDays = "Четверг";
        else if(visit4 && workDays != "")
            workDays += ", четверг";
        if(visit5 && workDays == "")
            workDays = "Пятница";
        else if(visit5 && workDays != "")
            workDays += ", пятница";
        if(visit6 && workDays == "")
            workDays = "Суббота";
        else if(visit6 && workDays != "")
            workDays += ", суббота";
        if(visit7 && workDays == "")
            workDays = "Воскресенье";
        else if(visit7 && workDays != "")
            workDays += ", воскресенье";
        return workDays;
    }

    /**
     * Delivery and payment types are plain int codes; this class attaches no meaning or range
     * check to them.
     */
    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setPriceTypeUuid(String priceTypeUuid) {
        this.priceTypeUuid = priceTypeUuid;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }
}
