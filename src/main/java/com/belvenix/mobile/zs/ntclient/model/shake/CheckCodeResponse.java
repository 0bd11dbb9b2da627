/*
 * Plain response holder for a check-code request: status, message, code and code URL, all starting
 * as empty strings.
 */
package com.belvenix.mobile.zs.ntclient.model.shake;

public class CheckCodeResponse {
	public String status = "";
	public String message = "";
	public String code = "";
	public String codeurl = "";
}
