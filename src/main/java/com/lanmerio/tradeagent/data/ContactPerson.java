/*
 * Represents one contact person record linked to a parent by parentUuid, with string constants
 * naming its table and keys for other code.
 */
package com.lanmerio.tradeagent.data;

public class ContactPerson {
    public static final String TABLE_NAME = "contact_persons";
    public static final String UUID = "uuid";
    public static final String NAME = "name";
    public static final String PARENT_UUID = "parent_uuid";
    public static final String IS_VISIBLE = "is_visible";
    public static final String COMMENT = "comment";

    private String uuid;
    private String name;
    private String parentUuid;
    private boolean isVisible;
    private String comment;

    /**
     * Name, parent uuid and comment are stored as given, null included.
     */
    public ContactPerson(String uuid, String name, String parentUuid, int isVisible, String comment) {
        this.uuid = uuid;
        this.name = name;
        this.parentUuid = parentUuid;
        this.comment = comment;
        // Only the exact value 1 counts as visible; 0, -1, 2 or any other int gives false.
        if(isVisible == 1) {
            this.isVisible = true;
        } else {
            this.isVisible = false;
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

    public String getParentUuid() {
        return parentUuid;
    }

    public String getComment() {
        return comment;
    }
}
