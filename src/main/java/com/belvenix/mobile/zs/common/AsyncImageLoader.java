/*
 * Loads images from URLs into ImageViews through two cache levels: in-memory maps of soft
 * references, and JPEG files on external storage named by the MD5 of the URL. loadDrawable and
 * loadSmallDrawable return a cached drawable at once, or return null and hand a download to a
 * four-thread pool. When the download finishes, the callback is posted through the Handler. The
 * small variant also saves the full image and keeps a 140x100 thumbnail in a separate map and
 * directory. LoadImage and LoadSmallImage wrap these calls for an ImageView, so the loader should
 * be constructed on the UI thread, where the Handler binds.
 */
package com.belvenix.mobile.zs.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belvenix.mobile.zs.ntclient.utils.SDcardUtils;
import com.belvenix.mobile.zs.utils.MD5Util;
import com.renmeza.mobile.jrwz.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片工具类 缓存放入SD卡
 */
public class AsyncImageLoader {
	/**
	 * Full-size drawables keyed by URL; synchronized because pool threads write while the caller
	 * thread reads, and a soft referent may be cleared by GC, leaving get() null.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private Map<String, SoftReference<Drawable>> smallImageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	/**
	 * At most four downloads run at once; further submissions wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(4);
	/**
	 * Bound to the Looper of the constructing thread, so every imageLoaded call runs on that
	 * thread.
	 */
	private final Handler handler = new Handler();

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

	/**
	 * Returns a drawable on a memory or file hit; null means the callback will be invoked later,
	 * or never if the download fails.
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		// 原有的图片
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		} else {
			// Only reached when the URL has no map entry; a file hit is returned without being put
			// into imageCache, so later calls read the file again.
			if (useTheImage(imageUrl) != null)
				return useTheImage(imageUrl);
		}

		// 下载图片
		executorService.submit((new Runnable() {
			@Override
			public void run() {
				try {
					final Drawable drawable = Drawable.createFromStream(
							new URL(imageUrl).openStream(), "image.png");
					// 内存缓存
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					// Posted before saveFile, so the view updates without waiting for the disk
					// write.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(drawable);
						}
					});
					// 文件缓存
					saveFile(drawable, imageUrl);
				} catch (Exception e) {
					// The task was passed to submit, so this exception is caught in the discarded
					// Future and the callback is not invoked.
					throw new RuntimeException(e);
				}
			}
		}));
		return null;
	}

	/**
	 * 以压缩模式加载图片
	 */
	public Drawable loadSmallDrawable(final String imageUrl,
			final ImageCallback callback) {

		// 内存缓存
		if (smallImageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = smallImageCache
					.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		} else {
			if (useTheSmallImage(imageUrl) != null)
				return useTheSmallImage(imageUrl);
		}

		// 下载图片，140 * 100
		executorService.submit((new Runnable() {
			@Override
			public void run() {
				try {
					// extractThumbnail scales and center-crops to exactly 140 wide by 100 tall,
					// whatever the source aspect.
					final int height = 100;
					final int width = 140;

					// 原图到BitmapDrawable
					InputStream inputStream = new URL(imageUrl).openStream();
					BitmapDrawable drawable = new BitmapDrawable(inputStream);
					// 保存原始图片,文件缓存
					saveFile(drawable, imageUrl);
					// The full image is saved just above, before this point: OPTIONS_RECYCLE_INPUT
					// lets extractThumbnail recycle this source bitmap.
					Bitmap bitmap = drawable.getBitmap();
					// 按照一定比例压缩
					Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap,
							width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					// 最终转换到BitmapDrawable
					final Drawable smallDrawable = new BitmapDrawable(newBitmap);
					// 保存压缩图片,文件缓存
					saveSmallImage(smallDrawable, imageUrl);
					// 放入smallImageCache
					smallImageCache.put(imageUrl, new SoftReference<Drawable>(
							smallDrawable));

					// Posted last, after both files and the memory entry exist.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(smallDrawable);
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
		return null;
	}

	/**
	 * Blocks the calling thread on the network, bypasses both caches, and rethrows any failure
	 * unchecked.
	 */
	public Drawable loadImageFromUrl(String url) {
		try {
			final Drawable draw = Drawable.createFromStream(
					new URL(url).openStream(), "image.png");
			return draw;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param url
	 *            图片地址
	 * @param iv
	 *            ImageView
	 */
	public void LoadImage(String url, final ImageView iv) {

		System.out.println("AsyncImageLoader.LoadImage()" + url);

		// The placeholder is set only when getImageMatrix returns null.
		if (iv.getImageMatrix() == null) {
			iv.setImageResource(R.drawable.loading_thumb);
		}

		if (!TextUtils.isEmpty(url)) {

			final String u = url
					.substring(Math.max(0, url.lastIndexOf("http://")), url.length());

			Drawable cacheImage = loadDrawable(u, new ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable) {
					iv.setImageDrawable(imageDrawable);
				}

			});

			if (null != cacheImage) {
				iv.setImageDrawable(cacheImage);
			}

		}

	}

	/**
	 * Has no empty check, unlike LoadImage; a null url fails at substring.
	 */
	public void LoadSmallImage(String url, final ImageView iv) {

		if (iv.getImageMatrix() == null) {
			iv.setImageResource(R.drawable.loading_thumb);
		}

		final String u = url.substring(Math.max(0, url.lastIndexOf("http://")), url.length());

		Drawable cacheImage = loadSmallDrawable(u, new ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable) {
				iv.setImageDrawable(imageDrawable);
			}

		});

		if (null != cacheImage) {
			iv.setImageDrawable(cacheImage);
		}

	}

	private void saveFile(Drawable dw, String url) {

		String dir = SDcardUtils.CACHE_IAMGE;
		saveFile(dw, url, dir);

	}

	private void saveSmallImage(Drawable dw, String url) {

		String dir = SDcardUtils.CACHE_SMALL_IMAGE;
		saveFile(dw, url, dir);

	}

	/**
	 * The MD5 file name makes a repeat save of the same URL overwrite the earlier file. Any
	 * failure, including a non-bitmap Drawable, is silently swallowed.
	 */
	private void saveFile(Drawable dw, String url, String dir) {

		try {

			BitmapDrawable bd = (BitmapDrawable) dw;
			Bitmap bm = bd.getBitmap();
			String fileNa = MD5Util.getMD5Encoding(url);

			// 某一个具体的文件
			File file = new File(dir + "/" + fileNa);
			// Directories are created only when storage is mounted; otherwise the write below is
			// still attempted and its failure is swallowed.
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				File maiduo = new File(SDcardUtils.CLIENT_PATH);
				File ad = new File(dir);
				if (!maiduo.exists()) {
					// mkdir makes one level only, so CLIENT_PATH is created before the cache
					// directory inside it.
					maiduo.mkdir();
				}
				if (!ad.exists()) {
					ad.mkdir();
				}

				if (!file.exists()) {
					file.createNewFile();
				}
			}

			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			// JPEG has no alpha channel, so transparent pixels do not survive the round trip
			// through the file cache.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();

		} catch (Exception e) {

		}

	}

	/**
	 * Full-size file cache lookup; returns null when the file is missing or cannot be decoded.
	 */
	public Drawable useTheImage(String imageUrl) {
		String dir = SDcardUtils.CACHE_IAMGE;
		return useTheImage(imageUrl, dir);
	}

	/**
	 * 按类型从文件缓存读取图片
	 */
	public Bitmap getTheImage(String imageUrl, int type) {

		// A type of 0 reads the thumbnail directory; any other value reads the full-size one.
		// Returns null when the file is missing or cannot be decoded.
		Bitmap bitmap = null;
		String dir = SDcardUtils.CACHE_IAMGE;
		if (type == 0) {
			dir = SDcardUtils.CACHE_SMALL_IMAGE;
		}

		String imageSDCardPath = dir + "/" + MD5Util.getMD5Encoding(imageUrl);
		// 文件转换成Bitmap
		File f = new File(imageSDCardPath);
		if (f.exists()) {
			Bitmap bmpDefaultPic = BitmapFactory.decodeFile(imageSDCardPath,
					null);
			if (bmpDefaultPic != null) {
				bitmap = bmpDefaultPic;
			}
		}

		return bitmap;
	}

	/**
	 * 返回缓存图片文件路径，不存在时返回null
	 */
	public String getTheImage(String imageUrl) {

		// Checks only that the file exists, not that it decodes.
		String dir = SDcardUtils.CACHE_IAMGE;
		String imageSDCardPath = dir + "/" + MD5Util.getMD5Encoding(imageUrl);
		File f = new File(imageSDCardPath);
		if (!f.exists()) {
			imageSDCardPath = null;
		}

		return imageSDCardPath;

	}

	/**
	 * Same lookup against the thumbnail directory that loadSmallDrawable fills.
	 */
	public Drawable useTheSmallImage(String imageUrl) {
		String dir = SDcardUtils.CACHE_SMALL_IMAGE;
		return useTheImage(imageUrl, dir);
	}

	/**
	 * 从指定目录的文件缓存加载图片
	 */
	private Drawable useTheImage(String imageUrl, String dir) {

		// Shared by both file lookups; the path is dir plus the MD5 of the URL, matching saveFile.
		BitmapDrawable drawable = null;
		String imageSDCardPath = dir + "/" + MD5Util.getMD5Encoding(imageUrl);
		// 文件转换成Drawable
		File f = new File(imageSDCardPath);
		if (f.exists()) {
			Bitmap bmpDefaultPic = BitmapFactory.decodeFile(imageSDCardPath,
					null);
			if (bmpDefaultPic != null) {
				drawable = new BitmapDrawable(bmpDefaultPic);
			}
		}

		return drawable;

	}

	/**
	 * 从文件加载图片
	 * 
	 * @param path
	 *            绝对路径
	 * @param iv
	 *            图片控件
	 */
	public void LoadImageFromFile(String path, final ImageView iv) {

		// 图片文件 --> 内存Bitmap
		Bitmap bmp = BitmapFactory.decodeFile(path, null);

		if (bmp == null) {
			// Covers both a missing file and one that cannot be decoded.
			iv.setImageResource(R.drawable.show_launch);
			return;
		}

		// Bitmap --> 内存
		Drawable drawable = new BitmapDrawable(bmp);

		iv.setImageDrawable(drawable);

	}

}
