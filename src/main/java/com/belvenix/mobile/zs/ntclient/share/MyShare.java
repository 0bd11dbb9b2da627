/*
 * Extends the ShareSDK authorization screen so that, once created, it hides the ShareSDK logo.
 */
package com.belvenix.mobile.zs.ntclient.share;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyShare extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		super.onCreate();
		hideShareSDKLogo();
	}
}
