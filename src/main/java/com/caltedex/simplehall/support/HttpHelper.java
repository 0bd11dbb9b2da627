/*
 * Builds form-parameter maps for the user-account requests (login, registration, third-party login
 * and registration, game list file), wraps each map in a RequestObject bound to the calling
 * activity, and starts an HttpTask tagged with a MessageID constant so the reply can be routed
 * back. Every request goes to the user endpoint, and the "a" parameter picks the server action.
 * Plain registration reuses the third-party registration builder with null provider fields.
 */
package com.caltedex.simplehall.support;

import android.app.Activity;

import com.caltedex.simplehall.BaseActivity;

import java.util.HashMap;

import org.app.net.object.RequestObject;
import org.app.net.task.HttpTask;

public class HttpHelper {
	
	protected static final String url="http://t.hall.example/api/mobile.php";
	protected static final String url_user  ="http://t.hall.example/api/mobile.php?m=user";
	


	/**登陆**/
	public static HttpTask sendRequest_Login(Activity activity, String account, String pwd,
			boolean isGetDetail) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("a", "login");
		parameters.put("account", account);
		parameters.put("password", pwd);
		// When isGetDetail is false, "detail" is left out rather than sent as "0".
		if(isGetDetail)
			parameters.put("detail", "1");
		RequestObject requestObject = new RequestObject(activity, url_user, parameters);
		// Only login turns the progress display off; the other requests keep the RequestObject
		// default.
		requestObject.setShowProgress(false);
		// The reply comes back under MSG_LOGIN, the same tag that provider login uses, so both
		// share one handler.
		return new HttpTask().start(requestObject, MessageID.MSG_LOGIN);
	}
	
	/**注册用户**/
	public static HttpTask sendRequest_Reg(BaseActivity activity, String account, String nickname,
			String password, int sex) {
		// A null token makes sendRequest_RegProvider skip the three provider fields, so plain and
		// SNS registration send the same "out_register" action.
		return sendRequest_RegProvider(activity, account, nickname, password, sex, null, null, null);
	}
	
	/**获取游戏列表文件**/
	public static HttpTask sendRequest_getGameFile(Activity activity) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The map is empty, so no "a" action is sent with this request.
		RequestObject requestObject = new RequestObject(activity, url_user, parameters);
		return new HttpTask().start(requestObject, MessageID.MSG_GET_GAME_LIST_FILE);
	}
	
	/**注册SNS用户**/
	public static HttpTask sendRequest_RegProvider(BaseActivity activity, String username,
			String nickname, String password, int sex, String token, String providerUserName, String provider) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("a", "out_register");
		parameters.put("account", username);
		parameters.put("nickname", nickname);
		parameters.put("password", password);
		// The sex value is sent as its decimal string, for example 1 becomes "1".
		parameters.put("sex", String.valueOf(sex));
		parameters.put("by", "1");
		// Only the token is null-checked; a null providerUserName or provider is put into the map
		// as is.
		if(token != null) {
			parameters.put("token", token);
			parameters.put("from_uid", providerUserName);
			parameters.put("site_id", provider);
		}
		RequestObject requestObject = new RequestObject(activity, url_user, parameters);
		addTokenTest(parameters);
		return new HttpTask().start(requestObject, MessageID.MSG_REG);
	}
	
	/**登陆SNS用户**/
	public static HttpTask sendRequest_LoginProvider(BaseActivity activity, 
			String userName, String token, String provider) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("a", "out_check");
		parameters.put("from_uid", userName);
		parameters.put("token", token);
		parameters.put("site_id", provider);
		addTokenTest(parameters);
		RequestObject requestObject = new RequestObject(activity, url_user, parameters);
		return new HttpTask().start(requestObject, MessageID.MSG_LOGIN);
	}
	
	private static void addTokenTest(HashMap<String, String> parameters) {
	}
	
}
