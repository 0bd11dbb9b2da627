/*
 * Callback implemented by the Activity that issues an HttpTask.
 */
package org.app.net;

/**
 * HttpTask的回调，在主线程调用：params[0]是返回的JSONObject(网络失败时为null)，params[1]是请求id
 */
public interface IHttpResponse {

	public void doHttpResponse(Object... params);

	/**
	 * Called instead of doHttpResponse after a cancel; params[0] is the request id.
	 */
	public void doHttpCanceled(Object... params);
}
