/*
 * Mutable user record holding a name, a password, a user id and a flag for whether the profile
 * info is complete.
 */
package com.jalvera.module.main.data;

public class UserBean {

	private String name;

	private String pass;

	private String userID;

	/**
	 * Defaults to false, so a new bean counts as incomplete until setInfoCompleted(true) is
	 * called.
	 */
	private boolean infoCompleted;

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
