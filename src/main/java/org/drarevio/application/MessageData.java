/*
 * A mutable holder of one message's text, sender, receiver and time, all kept as strings and
 * copied in and out unchanged.
 */
package org.drarevio.application;

/**
 * One message of a conversation table A&lt;number&gt;, columns in the order message, sender, receiver,
 * time.
 */
public class MessageData {
    private String message;
    private String sender;
    private String receiver;
    /**
     * Kept as text, not parsed, so any ordering by time is up to the caller.
     */
    private String time;

    public MessageData() {
    }

    /**
     * Sender and receiver are both strings, so passing them in the wrong order compiles silently
     * and swaps who sent the message.
     */
    public MessageData(String message, String sender, String receiver, String time) {
        this.message = message;
        this.sender = sender;
        this.receiver = receiver;
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
