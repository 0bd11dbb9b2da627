/*
 * Inputs for one HttpTask call: the calling Activity, the URL and the form parameters, plus
 * whether a progress dialog is shown.
 */
package org.app.net.object;

import android.app.Activity;

import java.util.HashMap;

public class RequestObject {

	/**
	 * HttpTask casts this Activity to IHttpResponse when the result arrives, so it has to
	 * implement that interface.
	 */
	private Activity context;
	private String url;
	private HashMap<String, String> params;
	/**
	 * Defaults to showing the dialog; set it to false for requests that should not block the
	 * screen.
	 */
	private boolean showProgress = true;

	public RequestObject(Activity context, String url, HashMap<String, String> params) {
		this.context = context;
		this.url = url;
		this.params = params;
	}

	public Activity getContext() {
		return context;
	}

	public String getUrl() {
		return url;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
}
