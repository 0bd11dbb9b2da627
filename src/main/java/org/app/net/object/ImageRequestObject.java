/*
 * Options for one ImageTask download: the source URL, the directory and file name to save to, and
 * the corner radius and scaling applied afterwards. Zero in any int option skips that step.
 */
package org.app.net.object;

import android.content.Context;

public class ImageRequestObject {

	private String url;
	private String saveFileDir;
	private String saveFileName;
	/**
	 * Corner radius in pixels for getRoundedCornerBitmap; rounding is applied before any scaling.
	 */
	private int roundCorner;
	private Context context;
	/**
	 * When positive, the image is stretched to scaleSize by scaleSize, ignoring its aspect ratio.
	 */
	private int scaleSize;
	/**
	 * When positive, the image is then rescaled to this width with its height kept in proportion,
	 * after any square scaling.
	 */
	private int scaleWidth;

	public ImageRequestObject(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getSaveFileDir() {
		return saveFileDir;
	}

	public void setSaveFileDir(String saveFileDir) {
		this.saveFileDir = saveFileDir;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

	public int getRoundCorner() {
		return roundCorner;
	}

	public void setRoundCorner(int roundCorner) {
		this.roundCorner = roundCorner;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getScaleSize() {
		return scaleSize;
	}

	public void setScaleSize(int scaleSize) {
		this.scaleSize = scaleSize;
	}

	public int getScaleWidth() {
		return scaleWidth;
	}

	public void setScaleWidth(int scaleWidth) {
		this.scaleWidth = scaleWidth;
	}
}
