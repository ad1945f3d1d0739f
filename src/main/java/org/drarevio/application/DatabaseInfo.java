/*
 * A mutable holder for one contact-list row: a number, its display name, an object id and a
 * date-time. All four are kept as strings, with no checks or parsing.
 */
package org.drarevio.application;

/**
 * One row of the ToTrack, GetTrack, Block and Blocked tables: username is the phone number, name the
 * name shown for it.
 */
public class DatabaseInfo {
    private String username;
    private String name;
    private String objectid;
    /**
     * Kept as text exactly as given; nothing here reads or orders it as a date.
     */
    private String datetime;

    public DatabaseInfo() {
    }

    /**
     * Leaves objectid null. Code that needs the id must use the four-argument constructor or call
     * setObjectid.
     */
    public DatabaseInfo(String username, String name, String datetime) {
        this.username = username;
        this.name = name;
        this.datetime = datetime;
    }

    /**
     * The argument order is username, name, objectid, datetime. All four are strings, so a swap
     * still compiles.
     */
    public DatabaseInfo(String username, String name, String objectid, String datetime) {
        this.username = username;
        this.name = name;
        this.objectid = objectid;
        this.datetime = datetime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
