/*
 * Serializable poll record holding the question's text, counts, choice limit and expiration, plus
 * a list of options. Each option carries its own vote count and a checked flag.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 投票信息(扩展数据结构)
 */
public class VoteInfo implements Serializable {

	
	private static final long serialVersionUID = 8745144609717464344L;
	
	public static class PolloptionInfo implements Serializable {
		
	
		public static final long serialVersionUID = -4966617232133399917L;
		public int polloptionid;
		public String polloption ;
		public String imageUrl;
		public String votes;
		/**
		 * Options start unchecked; the flag is private and changes only through setChecked.
		 */
		private boolean checked = false;  
		public boolean isChecked() {
			return checked;
		}
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
	
	public String	attachment;
	public String	title;
	public String	content;
	public int 		id;
	public int 		visible;
	public int 		voters;
	public int 		votecount;
	/**
	 * This field has no initializer, so it stays null until assigned. Its entries are
	 * PolloptionInfo, which is itself Serializable, so the whole record can be serialized.
	 */
	public ArrayList<PolloptionInfo> list;
	public int maxchoices;
	public int total;
	public String expiration ;
	public boolean isLogin;
	
	
}
