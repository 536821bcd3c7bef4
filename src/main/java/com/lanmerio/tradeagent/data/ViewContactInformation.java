/*
 * One contact information entry with a uuid, name, type string and contractor flag, plus constants
 * naming a table and its keys. toString yields the name for display in text.
 */
package com.lanmerio.tradeagent.data;

public class ViewContactInformation {
    public static final String TABLE_NAME = "view_contact_information";
    public static final String UUID = "uuid";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String IS_CONTRACTOR = "is_contractor";
    public static final String DATE_CHANGE = "date_change";

    private String uuid;
    private String name;
    private String type;
    private boolean isContractor;

    @Override
    public String toString() {
        return name;
    }

    public ViewContactInformation(String uuid, String name, String type, int is_contractor) {
        this.uuid = uuid;
        this.name = name;
        this.type = type;
        // Only the value 1 marks the entry as belonging to a contractor; 0 or any other int gives
        // false.
        if(is_contractor == 1) {
            this.isContractor = true;
        } else {
            this.isContractor = false;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }
}
