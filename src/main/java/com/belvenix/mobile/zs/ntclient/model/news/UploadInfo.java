/*
 * Serializable record of one upload, carrying title and description text, the uploader's phone, an
 * upload-state flag, a timestamp, the server address, channel ids and the list of files. Every
 * field except id, ugcip and ugcport starts non-null. Callers can therefore read the text fields
 * and iterate the file list without null checks until a setter replaces them.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

import java.io.Serializable;
import java.util.ArrayList;

/** 一次上传（爆料）：内容、文件和上传服务器 */
public class UploadInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title = "";
	private String description = "";
	private String userPhone = "";
	/** 1 已上传, 0 未上传 */
	private String updatestate = "0";
	private String datetime = "";
	/**
	 * ugcip and ugcport have no default and stay null until set; the port is kept as a string.
	 */
	private String ugcip;
	private String ugcport;
	/** 分类id，逗号分隔 */
	public String channelid = "";
	private ArrayList<FileItem> files = new ArrayList<FileItem>();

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUpdatestate() {
		return updatestate;
	}

	public void setUpdatestate(String updatestate) {
		this.updatestate = updatestate;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getUgcip() {
		return ugcip;
	}

	public void setUgcip(String ugcip) {
		this.ugcip = ugcip;
	}

	public String getUgcport() {
		return ugcport;
	}

	public void setUgcport(String ugcport) {
		this.ugcport = ugcport;
	}

	public String getChannelid() {
		return channelid;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this upload's files.
	 */
	public ArrayList<FileItem> getFiles() {
		return files;
	}

	/**
	 * Keeps the passed list itself; passing null makes getFiles return null.
	 */
	public void setFiles(ArrayList<FileItem> files) {
		this.files = files;
	}
}
