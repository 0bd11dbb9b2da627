/*
 * Serializable record of one uploaded file, holding its file name, a type code and a thumbnail
 * name.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

import java.io.Serializable;

/** 上传的一个文件 */
public class FileItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All three fields start as empty strings, so getters return "" rather than null until a
	 * setter stores something else.
	 */
	private String filename = "";
	/** 1 视频, 2 音频, 3 图片 */
	private String filetype = "";
	private String thumbname = "";

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getThumbname() {
		return thumbname;
	}

	public void setThumbname(String thumbname) {
		this.thumbname = thumbname;
	}
}
