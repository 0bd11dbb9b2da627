/*
 * Serializable record for one live stream, holding its id, its title and the URL used to play it.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

import java.io.Serializable;

public class LiveInfo implements Serializable {

	private static final long serialVersionUID = -7060210594600464481L;
	
	/**
	 * id
	 */
	public int id;
	
	/**
	 * 标题
	 */
	public String title;
	/**
	 * url
	 */
	public String playUrl;
}
