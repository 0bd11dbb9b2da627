/*
 * Serializable holder for one news column: its numeric id, its title and the URL its article list
 * is loaded from, plus an isgb int. Each value can be read through a public field or through a
 * getter/setter pair.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

import java.io.Serializable;

public class CategoryInfo implements Serializable {

	private static final long serialVersionUID = -7654710204282253734L;
	
	public int isgb;
	
	/**
	 * 对应栏目的id
	 */
	public int id;
	
	/**
	 * 对应栏目的标题
	 */
	public String title;
	
	
	
	/**
	 * 列表url
	 */
	public String listurl;

	public int getIsgb() {
		return isgb;
	}

	public void setIsgb(int isgb) {
		this.isgb = isgb;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getListurl() {
		return listurl;
	}

	public void setListurl(String listurl) {
		this.listurl = listurl;
	}

	public CategoryInfo() {
		
	}
	
	/**
	 * Sets only id and title; listurl stays null and isgb stays zero until they are set.
	 */
	public CategoryInfo(int nid, String ntitle) {
		this.id = nid;
		this.title = ntitle;
	}
}
