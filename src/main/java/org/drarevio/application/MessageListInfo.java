/*
 * A mutable holder for one chat-partner row: name, phone number, online flag, date-time and object
 * id. All five are strings, with no checks or conversion.
 */
package org.drarevio.application;

/**
 * One row of the MessageList table: a person to chat with.
 */
public class MessageListInfo {
    private String name;
    private String phoneNumber;
    /**
     * The online state is kept as a string, not a boolean. Callers must compare the exact text
     * they stored.
     */
    private String online;
    private String datetime;
    private String objectid;

    public MessageListInfo() {
    }

    /**
     * The argument order is name, phoneNumber, online, datetime, objectid. All five are strings,
     * so a misordered call still compiles.
     */
    public MessageListInfo(String name, String phoneNumber, String online, String datetime, String objectid) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.online = online;
        this.datetime = datetime;
        this.objectid = objectid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }
}
