/*
 * Plain holder of account fields. sn, uid and nickname can only be set, while the user name and
 * password can also be read.
 */
package com.caltedex.simplehall.model;

public class Account {

	private String sn;
	private String uid;
	private String nickname;
	private String userName;
	private String password;

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
