/*
 * Integer tags identifying which request an HttpTask reply belongs to.
 */
package com.caltedex.simplehall.support;

public class MessageID {
	public static final int  MSG_LOGIN = 1001;
	public static final int MSG_REG = 1002;
	
	
	public static final int MSG_GET_GAME_LIST_FILE = 9002;
}
