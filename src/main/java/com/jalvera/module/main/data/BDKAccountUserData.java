/*
 * Holds a user's name, pass and userID strings plus a boolean infoCompleted flag, each set and
 * read through its own getter and setter with no checks; unset strings stay null and the flag
 * starts false.
 */
package com.jalvera.module.main.data;

public class BDKAccountUserData {

    private String name;
    private String pass;
    private String userID;

    private boolean infoCompleted;//信息完全标志，true-1，不完全-0

    public String getName() {
        return name;
    }

    public String getPass() {
        return pass;
    }

    public String getUserID() {
        return userID;
    }

    public boolean isInfoCompleted() {
        return infoCompleted;
    }

    public void setInfoCompleted(boolean infoCompleted) {
        this.infoCompleted = infoCompleted;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
