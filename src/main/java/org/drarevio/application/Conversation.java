package org.drarevio.application;

import com.parse.ParseUser;

import java.util.Date;

/**
 * One chat line as CombinedMessage shows it. Status: 0 sending, 1 delivered, 2 failed.
 */
public class Conversation {
    private String msg;
    private Date date;
    private String sender;
    private int status;

    public Conversation() {
    }

    public Conversation(String msg, Date date, String sender) {
        this.msg = msg;
        this.date = date;
        this.sender = sender;
        this.status = 1; // a line read back from the table has been sent
    }

    public String getMsg() {
        return msg;
    }

    public Date getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Sent by the signed-in user. */
    public boolean isSent() {
        ParseUser user = ParseUser.getCurrentUser();
        return user != null && user.getUsername() != null && user.getUsername().equals(sender);
    }
}
