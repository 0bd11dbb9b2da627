/*
 * Shared compile-time settings for the hall: content-type codes, list sizes, image sizes and
 * storage paths. The path strings are built once, when the class is first loaded, from the
 * external storage directory, and the draft file paths are derived from PATH_DRAFT. Only
 * bindPhoneNumber is mutable, so it acts as process-wide state that any class can read or
 * overwrite.
 */
package com.caltedex.simplehall.model;

import android.os.Environment;

import java.io.File;

public class Constant {

	/**
	 * The four blog type codes are distinct ints from 0 to 3, so code comparing a type must use
	 * these exact values.
	 */
	public static final int BLOG_TYPE_FORWARD=0;//转播
	public static final int BLOG_TYPE_ARTICLE=1;//文章
	public static final int BLOG_TYPE_PIC=2;//图片
	public static final int BLOG_TYPE_VIDEO=3;//视频
	public static final int BLOG_LIST_ITEM_TEXT_MAX_LINE=10;//列表中item的最大行数
	
	public static final int FAMOUS_ROW_NUMBER=10;//明星列表每次获取的条数
	
	
	public static final String  dataFileKey="MessageFriendList";//序列化数据文件名称
	
	/**
	 * Byte tags telling the three list sources apart; they only need to be distinct.
	 */
	public static final byte FRIEND_LIST=1;//到底哪里的列表
	public static final byte SEARCH_LIST=2;
	public static final byte NEARBY_LIST=3;

	/**
	 * The one non-final field: a global that starts empty and holds whatever value was last
	 * assigned.
	 */
	public static String bindPhoneNumber="";//绑定的手机号码
	
	
	/** 第一个等级的分区距离 */
	public static final int NEARBY_DISTANCE_THRESHOLD_1=1000;
	/** 第二个等级的分区距离 */
	public static final int NEARBY_DISTANCE_THRESHOLD_2=100000;
	/** 第三个等级的分区距离 */
	public static final int NEARBY_DISTANCE_THRESHOLD_3=500000;
	
	/** 图片压缩后的大小 */
	public static final int IMG_SCALE_WIDTH =640;
	/** 图片压缩后的大小 */
	public static final int IMG_SCALE_HEIGHT =480;
	/** 实用功能 - 图片压缩后的大小 */
	public static final int IMG_SCALE_WIDTH_SMALL =320;
	/** 实用功能 - 图片压缩后的大小 */
	public static final int IMG_SCALE_HEIGHT_SMALL =240;
	/** 实用功能的压缩图片的质量 */
	public static final int IMG_COMPASS_QUALITY=70;
	
	/** 相机使用的图片 Size*/
	public static final int CAMERA_SIZE_WIDTH = 1024;
	public static final int CAMERA_SIZE_HEIGHT = 768; 
	
	/** 背景图片圆角的大小 */
	public static final int IMG_ROUND_CONREN = 6;
	
	/**
	 * Custom intent action string; a sender and its receiver must use this identical value to
	 * match.
	 */
	public static final String ACTION_MESSAGE = "com.wansha.intent.MESSAGE";
	
	/**
	 * Read once at class load, so a storage location that changes later is not reflected in any
	 * path below.
	 */
	public static final String PATH_SDCARD=Environment.getExternalStorageDirectory().toString();// SD卡
	public static final String PATH_CACHE=PATH_SDCARD + "/sunyou/gameHall/cache";// 缓存
	public static final String PATH_TEMP=PATH_SDCARD + "/sunyou/gameHall/temp";
	public static final String PATH_CAMERA=PATH_SDCARD + "/sunyou/gameHall/camera";
	public static final String PATH_MYPIC=PATH_SDCARD + "/sunyou/gameHall/mypic";
	public static final String PATH_UPDATE=PATH_SDCARD + "/sunyou/gameHall/update";
	public static final String PATH_DRAFT=PATH_SDCARD + "/sunyou/gameHall/draft";// 草稿
	
	/**
	 * Worked example: with PATH_DRAFT ending in "/draft", this becomes that directory plus the
	 * separator plus "txtDraft.txt".
	 */
	public static final String draftTxtFile= PATH_DRAFT+File.separator+"txtDraft.txt";//草稿文件
	public static final String draftPicFile= PATH_DRAFT+File.separator+"picDraft.txt";//草稿文件
	public static final String draftPic= PATH_DRAFT+File.separator+"draftPic.jpg";//草稿图片
	
	
	public static final int BLOG_SHOW_PIC_NUMBER=10;//在新鲜页面图片的最多显示的数量
	
}
