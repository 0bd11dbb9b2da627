/*
 * Plain holder of public string fields for user account and error data, with no behavior or
 * validation.
 */
package com.belvenix.mobile.zs.common;

public class UserInfo {
	
    public String Cmd;
    public String UID;
    public String UserName;
    public String Password;
    public String ErrorCode;
    public String ErrorMseeage;
    public String AppID;
    public String TimeStamp;
    public String CheckCode;
    public String Phone;
    public String Mail;
    public String NickName;
    
}
