/*
 * Keeps one set of app settings in memory: user identity, last exchange and sync times, an online
 * flag, default price type and contractor ids, and a ticket-printing flag. The static strings give
 * a table name and one key per setting for other code to use, and nothing in the class reads them.
 * Values come in through the constructor and each can be replaced by a setter, with no checks or
 * conversion, so null strings pass through as given.
 */
package com.lanmerio.tradeagent.data;

public class ConfigSettings {
    public static final String TABLE_NAME = "config_settings";
    public static final String LAST_TIME_EXCHANGE = "last_time_exchange";
    public static final String LAST_TIME_SYNC = "last_time_sync";
    public static final String DEFAULT_CONTRACTOR_UUID = "default_contractor_uuid";
    public static final String IS_ONLINE = "is_online";
    public static final String USER_UUID = "user_uuid";
    public static final String USER_NAME = "user_name";
    public static final String DEFAULT_PRICE_TYPE_UUID = "default_price_type_uuid";
    public static final String IS_ALLOW_PRINT_TICKET = "is_allow_print_ticket";

    /**
     * Exchange and sync times are kept as strings with no parsing, so their format is whatever the
     * caller supplies.
     */
    private String lastTimeExchange;
    private String lastTimeSync;
    /**
     * These booleans are plain Java flags: unlike the entity classes in this package, no
     * int-to-boolean conversion happens on the way in.
     */
    private boolean isOnline;
    private String defaultContractorUuid;
    private String userUuid;
    private String userName;
    private String defaultPriceTypeUuid;
    private boolean isAllowPrintTicket;

    /**
     * Parameter order differs from field order. User uuid and name come first and the default
     * contractor uuid comes last, so a caller passing values by position must follow this list,
     * not the field declarations.
     */
    public ConfigSettings(String user_uuid, String user_name, String lastTimeExchange, String lastTimeSync, boolean isOnline, String default_price_type_uuid, boolean is_allow_print_ticket, String defaultContractorUuid) {
        this.userUuid = user_uuid;
        this.userName = user_name;
        this.lastTimeExchange = lastTimeExchange;
        this.lastTimeSync = lastTimeSync;
        this.isOnline = isOnline;
        this.defaultPriceTypeUuid = default_price_type_uuid;
        this.isAllowPrintTicket = is_allow_print_ticket;
        this.defaultContractorUuid = defaultContractorUuid;
    }

    public String getLastTimeExchange() {
        return lastTimeExchange;
    }

    public void setLastTimeExchange(String lastTimeExchange) {
        this.lastTimeExchange = lastTimeExchange;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public String getUserName() {
        return userName;
    }

    public String getLastTimeSync() {
        return lastTimeSync;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setLastTimeSync(String lastTimeSync) {
        this.lastTimeSync = lastTimeSync;
    }

    public void setOnline(boolean online) {
        this.isOnline = online;
    }

    public String getDefaultPriceTypeUuid() {
        return defaultPriceTypeUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isAllowPrintTicket() {
        return isAllowPrintTicket;
    }

    public void setAllowPrintTicket(boolean allowPrintTicket) {
        isAllowPrintTicket = allowPrintTicket;
    }

    public String getDefaultContractorUuid() {
        return defaultContractorUuid;
    }

    public void setDefaultContractorUuid(String defaultContractorUuid) {
        this.defaultContractorUuid = defaultContractorUuid;
    }

    public void setDefaultPriceTypeUuid(String defaultPriceTypeUuid) {
        this.defaultPriceTypeUuid = defaultPriceTypeUuid;
    }
}
