/*
 * Describes one channel record of the MOBILE_CHANNEL table. Static strings give the table name,
 * the column names, a sort clause and a where clause with one placeholder, and the instance fields
 * hold one row's values, starting at zero, empty string or false.
 */
package com.android.waterfall;

import java.io.Serializable;

    /**
     * No serialVersionUID is declared, so Java derives one from the class's shape, and adding or
     * changing fields changes it.
     */
    public class ChannelItem  implements Serializable {
    	
    	// 表名称
    	public static String tableName = "MOBILE_CHANNEL";
    	// ChannelId
    	public static String colNameChannelId = "CHANNEL_ID";
    	// 栏目id
    	public static String colNameChannelChannelId = "CHANNEL_CHANNELID";
    	// 栏目标题
    	public static String colNameChannelTitle = "CHANNEL_TITLE";
    	// 栏目归属数量
    	public static String colNameChannelCount = "CHANNEL_COUNT";
    	// 栏目contid
    	public static String colNameChannelContid = "CHANNEL_CONTID";
    	//栏目默认的classid 
    	public static String colNameDefaultClassId = "CHANNEL_DEFAULTCLASSID";
    	// 栏目最后变化时间
    	public static String colNameChannelUpdatetime = "CHANNEL_UPDATETIME";
    	// 栏目最后变化标识位
    	public static String colNameChannelUpdatetag = "CHANNEL_UPDATETAG";
    	
    	//栏目缩略图
    	public static String colNameChannelThumbnail = "CHANNEL_THUMBNAIL";
    	
    	// 栏目类型
    	public static String colNameChannelType = "CHANNEL_TYPE";
    	
    	// columns
    	public static String[] colNames = {
    		colNameChannelId, colNameChannelChannelId, colNameChannelTitle, colNameChannelCount, colNameChannelContid, colNameChannelUpdatetime, colNameChannelUpdatetag,colNameChannelThumbnail,colNameChannelType
    	};
    	
    	/**
    	 * With no ASC or DESC keyword, an SQL ORDER BY on this text sorts by the id column in
    	 * ascending order.
    	 */
    	public static String orderby = colNameChannelId + "  ";		
    	
    	/**
    	 * The single placeholder takes one argument, the contid value to match.
    	 */
    	public static String selectionByContid = colNameChannelContid + " = ? ";
    	
    	// 序号
    	public int channelId = 0;
    	// 栏目id
    	public String channelChannelId = "";
    	// 栏目标题
    	public String channelTitle = "";
    	// 栏目归属数量
    	public int channelCount = 0;
    	// 栏目contid
    	public String channelContid = "";
    	//栏目默认的classid 
    	public int defaultClassId;
    	// 栏目最后变化时间
    	public String channelUpdatetime = "";
    	// 栏目最后变化标识位
    	public int channelUpdatetag = 0;
    	
    	//栏目缩略图链接
    	public String channelThumbnail = "";
    	
    	//专辑的状态位
    	public boolean channelSelecttag = false;
    	
    	// 栏目类型
    	public String channelType = "";
    	/**
    	 * This field and channelOutlink have no column-name constant here, so colNames does not
    	 * cover them.
    	 */
    	public int channelBillingcount = 0;

    	public String channelOutlink = "";
    }
