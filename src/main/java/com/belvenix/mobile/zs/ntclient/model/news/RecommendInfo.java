/*
 * Serializable record for one recommended item: id, title, image URL, and an action string with a
 * link and two free parameters that go with it.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

import java.io.Serializable;

/**
 * @Description 推荐信息(扩展数据结构)
 * @ClassName RecommendInfo
 */
public class RecommendInfo implements Serializable,Cloneable {

	private static final long serialVersionUID = -7060210544600461681L;

	/** id */
	public int id;

	/** 标题 */
	public String title;

	/** 缩略图路径 */
	public String imageUrl;
	/** 行为 */
	public String action;

	/** 链接 */
	public String link;
	/** 参数1 */
	public String param1;
	/** 参数2 */
	public String param2;
}
