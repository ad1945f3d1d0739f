/*
 * Holds one person's username, object id, phone number and online value; GetTrack reads it to map
 * names to numbers.
 */
package org.drarevio.application;

public class Info {
    private String username;
    private String objectId;
    private String phoneNumber;
    private String online;


    public String getUsername() {
        return username;
    }

    public void setphoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
    }

    public String getphoneNumber(){
        return phoneNumber;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }


    /**
     * The arguments come in the order username, objectId, online, phoneNumber, which differs from
     * the field order; swapping online and phoneNumber still compiles because both are Strings.
     */
    public Info(String username,String objectId, String online, String phoneNumber) {
        this.username = username;
        this.online = online;
        this.objectId = objectId;
        this.phoneNumber = phoneNumber;

    }

    public Info() {

    }
}
