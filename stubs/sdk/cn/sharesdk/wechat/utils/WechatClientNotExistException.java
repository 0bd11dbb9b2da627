package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's error that the WeChat client is not installed. */
public class WechatClientNotExistException extends Exception {
	private static final long serialVersionUID = 1L;
}
