/*
 * Reads an image from dir/fileName on the shared pool and optionally scales it to a width with
 * proportional height. On the main thread it sets the image on an ImageView. Unlike ImageTask, it
 * does not compare the view's tag before setting the image.
 */
package org.app.net.task;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import org.app.io.Reader;
import org.app.util.BitmapUtils;

/**
 * 在后台读取本地缓存的图片并显示
 */
public class LocalImageTask extends CustomPoolAsyncTask<Void, Void, Bitmap> {

	private View view;
	private String dir;
	private String fileName;
	private int scaleWidth;

	public LocalImageTask start(View view, String dir, String fileName, int scaleWidth) {
		this.view = view;
		this.dir = dir;
		this.fileName = fileName;
		this.scaleWidth = scaleWidth;
		execute();
		return this;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = Reader.readBitmapFromSDCard(dir, fileName);
		// A scaleWidth of 0 or less keeps the decoded size.
		if (bitmap != null && scaleWidth > 0) {
			bitmap = BitmapUtils.getScaleBmpByWidth(bitmap, scaleWidth);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A missing or unreadable file gives null and leaves the view's current image in place.
		if (bitmap != null && view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		}
	}
}
