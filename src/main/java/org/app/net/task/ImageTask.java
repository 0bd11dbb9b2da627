/*
 * Downloads an image URL to a file on the shared pool and decodes it. It then applies the corner
 * radius, square scaling and width scaling from the ImageRequestObject. On the main thread the
 * bitmap is set on the view only if the view's tag still equals the URL, so a view rebound to
 * another address keeps its own image.
 */
package org.app.net.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.app.net.object.ImageRequestObject;
import org.app.util.BitmapUtils;
import org.app.util.LogUtil;

/**
 * 下载图片并保存到指定目录，处理圆角和缩放后显示在仍属于该地址的视图上
 */
public class ImageTask extends CustomPoolAsyncTask<Void, Void, Bitmap> {

	private View view;
	private ImageRequestObject request;

	public ImageTask start(View view, ImageRequestObject request) {
		this.view = view;
		this.request = request;
		execute();
		return this;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			// The file is written before decoding, so it stays on disk even if decoding fails.
			File file = new File(request.getSaveFileDir(), request.getSaveFileName());
			// A file with no parent path throws here, and the task returns null.
			file.getParentFile().mkdirs();
			InputStream in = new URL(request.getUrl()).openStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			// Copies 4 KB at a time, overwriting any existing file of that name.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			// Decoded at full size from the saved file; the result is null if the file is not an
			// image.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// Steps run as rounding, then square scaling, then width scaling. A 400x300 image with
			// roundCorner 10, scaleSize 0 and scaleWidth 200 gets rounded corners and then becomes
			// 200x150.
			if (bitmap != null && request.getRoundCorner() > 0) {
				bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, request.getRoundCorner());
			}
			if (bitmap != null && request.getScaleSize() > 0) {
				bitmap = BitmapUtils.getScaleBmp(bitmap, request.getScaleSize(), request.getScaleSize());
			}
			if (bitmap != null && request.getScaleWidth() > 0) {
				bitmap = BitmapUtils.getScaleBmpByWidth(bitmap, request.getScaleWidth());
			}
			return bitmap;
		} catch (Exception e) {
			LogUtil.w("ImageTask", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Non-ImageView targets are never updated, and neither is a view whose tag no longer holds
		// this URL.
		if (bitmap != null && view instanceof ImageView && request.getUrl().equals(view.getTag())) {
			((ImageView) view).setImageBitmap(bitmap);
		}
	}
}
