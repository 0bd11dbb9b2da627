/*
 * Describes one program record of the MOBILE_PROGRAM table. Static strings give the table and
 * column names, an ascending sort on the program id and where clauses with "?" placeholders that
 * pick rows by channel and class, by program id string or by file name. Instance fields hold one
 * row's values with defaults of zero, empty string or false.
 */
package com.android.waterfall;

import java.io.Serializable;

    /**
     * 节目
     */
public class ProgramItem implements Serializable {
    	/**
    	 * A fixed serialVersionUID keeps serialized instances readable after compatible field
    	 * changes, since Java does not derive a new one.
    	 */
    	private static final long serialVersionUID = 1736614343711433990L;
    	public static String tableName = "MOBILE_PROGRAM";
    	public static String colNameProgramId = "PROGRAM_ID";
    	public static String colNameChannelId = "CHANNEL_ID";
    	public static String colNameClassId = "CLASS_ID";
    	public static String colNameProgramProgramid = "PROGRAM_PROGRAMID";
    	public static String colNameProgramTitle = "PROGRAM_TITLE";
    	public static String colNameProgramThumbpicurl = "PROGRAM_THUMBPICURL";
    	public static String colNameProgramShortinfo = "PROGRAM_SHORTINFO";
    	public static String colNameProgramDownloadurl = "PROGRAM_DOWNLOADURL";
    	public static String colNameProgramPlayurl = "PROGRAM_PLAYURL";
    	public static String colNameProgramNid = "PROGRAM_NID";
    	public static String colNameProgramPid = "PROGRAM_PID";
    	public static String colNameProgramDuration = "PROGRAM_DURATION"; 
    	public static String colNameProgramPubdate = "PROGRAM_PUBDATE";
    	public static String colNameProgramBillingtag = "PROGRAM_BILLINGTAG"; 
    	public static String colNameProgramTag = "PROGRAM_TAG"; 
    	public static String colNameProgramCurrentpage = "PROGRAM_CURRENTPAGE";
    	public static String colNameProgramFilename = "PROGRAM_FILENAME"; 
    	public static String colNameProgramFirstnodeid = "PROGRAM_FIRSTNODEID"; 
    	public static String colNameProgramSource = "PROGRAM_SOURCE"; 
    	public static String colNameProgramModelid = "PROGRAM_MODELID"; 
    	//专辑下video资源的类型
    	public static String colNameProgramType = "PROGRAM_TYPE"; 
    	public static String colNameProgramOpentype = "PROGRAM_OPENTYPE";
    	public static String colNameProgramBillingtype = "PROGRAM_BILLINGTYPE";
    	
    	public static String colNameProgramSize = "PROGRAM_SIZE";
    	
    	
    	/**
    	 * Lists all 24 column-name constants above in their declaration order, so a new column
    	 * constant must also be added here to be included.
    	 */
    	public static String[] colNames = {
    		colNameProgramId, colNameChannelId, colNameClassId, colNameProgramProgramid, colNameProgramTitle, colNameProgramThumbpicurl, colNameProgramShortinfo, colNameProgramDownloadurl, colNameProgramPlayurl, colNameProgramNid, colNameProgramPid, colNameProgramDuration, colNameProgramPubdate, colNameProgramBillingtag, colNameProgramTag, colNameProgramCurrentpage, colNameProgramFilename, colNameProgramFirstnodeid, colNameProgramSource, colNameProgramModelid, colNameProgramType, colNameProgramOpentype,colNameProgramBillingtype,colNameProgramSize
    	};
    	
    	/**
    	 * The id sort also sets the paging order for getmoreselection below.
    	 */
    	public static String orderby = colNameProgramId + " asc ";

    	/**
    	 * The two placeholders are bound in order: the channel id first, then the class id.
    	 */
    	public static String selection = colNameChannelId + " = ? and " + colNameClassId + " = ? ";
    	
    	public static String singleselection = colNameProgramProgramid + " = ? ";
    	
    	/**
    	 * Needs three arguments in order: channel id, class id and the last program id already
    	 * loaded. With the ascending sort, passing 40 as the last id returns rows with ids 41 and
    	 * up, which is the next batch.
    	 */
    	public static String getmoreselection = colNameChannelId + " = ? and " + colNameClassId + " = ? and " + colNameProgramId + " > ?";
    	
    	public static String selectionByFilename = colNameProgramFilename + " = ? ";
    	
    	/**
    	 * This is an int here, while channelId in this class is a String.
    	 */
    	public int programId = 0; 
    	public String programProgramId = "";
    	public String programTitle = "";
    	public String programThumbpicurl = "";
    	public String programShortinfo = "";
    	public String programDownloadurl = "";
    	public String programPlayurl = "";
    	public String programNid = "";
    	public String programPid = "";
    	public String programDuration = "";
    	public String programPubdate = "";
    	public String programBillingtag = "";
    	public String programTag = "";
    	public String programFirstnodeid = "";
    	public String channelId = "";
    	public int classId = 0;
    	public int programCurrentpage = 0; 
    	public String programFilename = ""; 
    	public String programSource = ""; 
    	public String programModelid = "";
    	/**
    	 * These two flags have no column constant, so they are not part of colNames and start as
    	 * false.
    	 */
    	public boolean programDeletetag = false;
    	public boolean programSelecttag = false; 
    	public String programType = "";
    	public String programOpentype = "";
    	public String programBillingtype = "";
    	
    	//下载功能相关信息
    	public long programSize = 0;
    	
    	/**
    	 * The image width and height have no column constant and stay 0 until set.
    	 */
    	public int programImagewidth;
    	public int programImageheight;
    	
    }
