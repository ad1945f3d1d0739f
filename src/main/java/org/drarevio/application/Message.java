/*
 * A write-only holder for one message row: four strings set through setters, with no getters in
 * this class.
 */
package org.drarevio.application;

/**
 * One row of the Message table.
 */
public class Message {
    /**
     * No constructor sets these fields, so each stays null until its setter is called.
     */
    private String message;
    private String sendee;
    private String receiver;
    private String time;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSendee(String sendee) {
        this.sendee = sendee;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
