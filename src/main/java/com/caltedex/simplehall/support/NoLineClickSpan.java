/*
 * A clickable link span with a configurable underline and colour. When clicked, it hands plain
 * http addresses to URLUitls.startSystemWebClient after clearing session cookies. With the first
 * constructor setMyColor stays false, so the text always takes the paint's link colour. onClick
 * checks the address in a fixed order: "?uid", then "home/", then http, and anything else shows a
 * toast.
 */
package com.caltedex.simplehall.support;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import org.app.util.LogUtil;
import org.app.util.URLUitls;

public class NoLineClickSpan extends URLSpan{

	  private Context context = null;
	  private String url = null;
	  private boolean isUnderline = true;//文本是否需要带下划线
	  private boolean setMyColor = false;//文本是否设置自动义的颜色
	  
	  public NoLineClickSpan(Context c,String url,boolean isUnderline) {
	    super(url);
	    this.context = c;
	    this.url     = url;
	    this.isUnderline = isUnderline;
	    LogUtil.i("ClickSpan", "span url------>"+url);
	  }
	  
	  //setMyColor这个参数设置为true，将使用定制的字体颜色
	  public NoLineClickSpan(Context c,String url, boolean isUnderline,boolean setMyColor) {
	    super(url);
	    this.context = c;
	    this.url     = url;
	    this.isUnderline = isUnderline;
	    this.setMyColor = setMyColor;
	    LogUtil.i("ClickSpan", "span url------>"+url);
	  }
	  
	  
	  public void updateDrawState(TextPaint ds) {
		if (!setMyColor) {//这里不使用定制的字体颜色
			ds.setColor(ds.linkColor);//字体颜色
		}
	    ds.setUnderlineText(isUnderline);//按需设置下划线
	  }
	  //单击响应
	  public void onClick(View widget) {
		// This is tested before the http branch, so an http address containing "?uid" never
		// reaches the web branch.
		if(url.contains("?uid")) {
			// The id is the text after the last "=", for example "…?uid=42" gives "42".
			String uid = url.substring(url.lastIndexOf("=" )+1);
		} else if(url.contains("home/")) {
			String uid = url.substring(url .lastIndexOf("/") + 1);
			if(uid.matches("\\d+")) {
			}
		} else if(URLUtil.isHttpUrl(url)) {// 访问网页
			if(context != null) {
				// createInstance must run before getInstance. Session cookies are removed before
				// the page is opened.
				CookieSyncManager.createInstance(context);
				CookieSyncManager.getInstance().startSync();
				CookieManager.getInstance().removeSessionCookie();
				URLUitls.startSystemWebClient(context, url);
			}
		}else {
			Toast.makeText(context, "无效的链接地址", Toast.LENGTH_SHORT).show();
		}
	  }
}
