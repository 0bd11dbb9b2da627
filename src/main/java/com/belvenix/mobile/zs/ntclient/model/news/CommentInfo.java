/*
 * Marks a news item as a comment; it adds no fields to NewsInfo.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

/**
 * 评论信息：用NewsInfo的content、publishtime、userName
 */
public class CommentInfo extends NewsInfo {

	private static final long serialVersionUID = 4019387165201476411L;
}
