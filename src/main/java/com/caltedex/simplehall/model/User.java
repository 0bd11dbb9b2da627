/*
 * Plain mutable holder for a user's account fields, referenced from GameHallApplication.user, with
 * no logic of its own.
 */
package com.caltedex.simplehall.model;

public class User {
	//========================= Bean ============================
	/**微博号*/
	public String id;
	
	public String userName;
	
	public String provider;
	/**性别 0是boy 1是 girl */
	public boolean sex;

	/**昵称*/
	public String nickName;
	
	public String password;
	
	public String token;

	
	//========================= /Bean ============================
}
