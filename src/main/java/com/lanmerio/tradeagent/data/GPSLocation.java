/*
 * Stores one recorded position: a uuid, latitude and longitude, the location time, a last-location
 * time string, a creation time and the user's uuid, plus constants naming a table and its keys for
 * other code. All times stay as strings with no parsing.
 */
package com.lanmerio.tradeagent.data;

public class GPSLocation {
    public static final String TABLE_NAME = "gps_location";
    public static final String UUID = "uuid";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String DATE_TIME_LOCATION = "date_time_location";
    public static final String CREATED_AT = "created_at";
    public static final String USER_UUID = "user_uuid";
    public static final String LAST_DATE_TIME_LOCATION = "last_date_time_location";
    public static final String IS_EXPORTED = "is_exported";

    /**
     * Coordinates are floats, which keep about seven significant digits, so a value near 50
     * degrees is held to roughly five decimal places. Setters let either coordinate be changed
     * later.
     */
    private float latitude;
    private float longitude;
    private String uuid;
    private String timeLocation;
    private String lastDateTimeLocation;
    private String timeCreated;
    private String userUuid;

    /**
     * All values are stored as given; latitude comes before longitude.
     */
    public GPSLocation(String uuid, float latitude, float longitude, String timeLocation, String lastDateTimeLocation, String timeCreated, String userUuid) {
        this.uuid = uuid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeLocation = timeLocation;
        this.lastDateTimeLocation = lastDateTimeLocation;
        this.timeCreated = timeCreated;
        this.userUuid = userUuid;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTimeLocation() {
        return timeLocation;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public String getLastDateTimeLocation() {
        return lastDateTimeLocation;
    }
}
