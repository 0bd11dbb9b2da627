/*
 * Plain response holder for a registration request, with message and status fields that start
 * empty.
 */
package com.belvenix.mobile.zs.ntclient.model.shake;

public class RegisterResponse {
	public String message = "";
	public String status = "";
}
