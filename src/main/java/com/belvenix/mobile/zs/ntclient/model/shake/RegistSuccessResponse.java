/*
 * Plain response holder for a successful registration, carrying status, message and shakeuid, all
 * starting empty.
 */
package com.belvenix.mobile.zs.ntclient.model.shake;

public class RegistSuccessResponse {
	public String status = "";
	public String message = "";
	public String shakeuid = "";
}
