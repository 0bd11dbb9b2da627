/*
 * Serializable record for one topic keyed by fid, with a name, a description and an icon.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

import java.io.Serializable;

public class SpecialInfo implements Serializable {

	private static final long serialVersionUID = -482434676953931914L;

	/** id */
	public int fid;

	/** 名称 */
	public String name = "";
	/** 描述 */
	public String description = "";

	/** 图标 */
	public String icon;

}
