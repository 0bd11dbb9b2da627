/*
 * Serializable, cloneable record of one article as read from the news feed. It covers the text and
 * picture fields, the video play and download URLs, the comment count and a few layout numbers.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

import java.io.Serializable;

/**
 * @Description 文章信息(扩展数据结构)
 * @ClassName NewsInfo
 */
public class NewsInfo implements Serializable,Cloneable {

	private static final long serialVersionUID = -7060210544600981681L;

	/** id */
	public int id = -1;
	public int fid;
	/** 标题 */
	public String title = "";
	/** 发布时间 */
	public String publishtime = "";
	/** 来源 */
	public String source = "";
	/** 缩略图 */
	public String thumburl = "";
	/** 描述 */
	public String desc = "";

	/** 类型 */
	public String type = "";
	/** 组图 */
	public String pictures = "";
	/** 图片路径 */
	public String picpath = "";
	/** 视频播放路径 */
	public String playurl = "";
	/** 视频下载路径 */
	public String downurl = "";
	/** 详情url */
	public String detailurl = "";
	/** 视频时长 */
	public String duration = "";
	/** 视频大小 */
	public String size = "";
	/** 评论数 */
	public String comment_count = "";
	/** 附件url */
	public String content = "";
	/** 地址查询 */
	public String staticfile = "";

	/** 图片数量 */
	public int picnum = 0;

	public int categoryType = 0;
	
	/** 直播节目头像宽 */
	public int programImagewidth;
	
	/** 直播节目头像高 */
	public int programImageheight;
	
	public int thumbnum = 0;
	
	public String userName="";
	
	public String previewimages="";
}
