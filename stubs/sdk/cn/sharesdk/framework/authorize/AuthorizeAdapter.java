package cn.sharesdk.framework.authorize;

/** Stand-in for ShareSDK's authorization page adapter; there is no authorization page or logo here. */
public class AuthorizeAdapter {

	public void onCreate() {
	}

	/**
	 * Does nothing here; ShareSDK's hides its logo.
	 */
	public void hideShareSDKLogo() {
	}
}
