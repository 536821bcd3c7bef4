/*
 * Holds one contact record as plain fields: two uuids that only the constructor sets, since they
 * have no setters, a free-text value, address parts and a comment. The comment also has no setter,
 * so it can only be set at construction. Each of the other nine text fields has both a getter and
 * a setter.
 */
package com.lanmerio.tradeagent.data;

/**
 * A row of contact_informations: one value of one contact kind for a contractor or a contact
 * person. The contact list also uses it, with an empty parent uuid, for a contact person's name.
 */
public class ContactInformation {
    /**
     * Uuid of the record this value belongs to. It is read-only after construction.
     */
    private String parentUuid;
    /**
     * Uuid of the contact kind. ClientTest's phoneOf picks the phone row by matching the start of
     * this value.
     */
    private String viewContactInformationUuid;
    private String information;
    private String city;
    private String street;
    private String houseNumber;
    private String housing;
    private String apartment;
    private String np;
    private String region;
    private String district;
    private String comment;

    /**
     * Every argument is stored as given, with no null or empty check. A caller may pass null for
     * address parts that don't apply to a contact kind, and the getters will return null.
     */
    public ContactInformation(String parentUuid, String viewContactInformationUuid, String information, String city,
                              String street, String houseNumber, String housing, String apartment, String np,
                              String region, String district, String comment) {
        this.parentUuid = parentUuid;
        this.viewContactInformationUuid = viewContactInformationUuid;
        this.information = information;
        this.city = city;
        this.street = street;
        this.houseNumber = houseNumber;
        this.housing = housing;
        this.apartment = apartment;
        this.np = np;
        this.region = region;
        this.district = district;
        this.comment = comment;
    }

    public String getParentUuid() {
        return parentUuid;
    }

    public String getViewContactInformationUuid() {
        return viewContactInformationUuid;
    }

    /**
     * The contact value itself, such as a phone number. The contacts tab test reads the saved
     * number back through this getter.
     */
    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getHousing() {
        return housing;
    }

    public void setHousing(String housing) {
        this.housing = housing;
    }

    public String getApartment() {
        return apartment;
    }

    public void setApartment(String apartment) {
        this.apartment = apartment;
    }

    public String getNp() {
        return np;
    }

    public void setNp(String np) {
        this.np = np;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * There is no setter for the comment, so changing it means building a new object.
     */
    public String getComment() {
        return comment;
    }
}
