package com.evsalor.pancam.customer;

/**
 * Information about one prepared session.
 */
public class ICatchPancamInfo {
    private int sessionID;

    public ICatchPancamInfo(int sessionID) {
        this.sessionID = sessionID;
    }
}
