package com.lanmerio.tradeagent.data;

/**
 * A row of the user table.
 */
public class User {
    private String uuid;
    private String userName;

    public User(String uuid, String userName) {
        this.uuid = uuid;
        this.userName = userName;
    }
}
