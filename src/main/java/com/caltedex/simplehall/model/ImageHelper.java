/*
 * Loads images into views through two routes. setImage decodes the disk cache synchronously
 * (external cache directory when mounted, otherwise Reader's internal cache) and falls back to an
 * ImageTask download. loadImage first checks the in-memory imageCache, then reads the disk file in
 * LoadImageTask, processes and caches it, or falls back to the same download. Cached files are
 * named by the decimal url.hashCode(), so getImageFromNet saves under the name that the readers
 * look up. Each route tags the view with its URL so late results for a reused view can be dropped.
 */
package com.caltedex.simplehall.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.app.io.Reader;
import org.app.net.object.ImageRequestObject;
import org.app.net.task.CustomPoolAsyncTask;
import org.app.net.task.ImageTask;
import org.app.net.task.LocalImageTask;
import org.app.util.BitmapUtils;
import org.app.util.LogUtil;

public class ImageHelper {
	
	/**所有的图片缓存*/
	public final static Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	
	//网络或者本地的图片列表
	public static void setImage(View view,String url,Context context){
		// The public overloads pass 0 for any option they omit, and 0 means that step is skipped.
		setImage(view,url,0,context);
	}
	
	
	public static void setImage(View view,String url,int round,Context context){
		setImage(view,url,round,0,0,context);
	}
	
	public static void setImage(View view,String url,int round,Context context,int scaleWidth){
		setImage(view,url,round,0,scaleWidth,context);
	}

	
	/**
	 * scaleBMP is used for both width and height of the scaled bitmap.
	 */
	public static void setImage(View view,String url,Context context,int scaleBMP){
		setImage(view,url,0,scaleBMP,0,context);
	}
	
	
	//优先加载本地缓存的图片
	public static void setImage(Context mContext,View view,String url,int scaleWidth){
		// scaleWidth is passed as both scaleBMP and scaleWidth, but setLocalImage's cached-file
		// branch only forwards scaleWidth to LocalImageTask.
		setLocalImage(view, url, 0, scaleWidth, scaleWidth, mContext);
	}
	
	
	
	//===========================loadImage==================================================================
	
	
	
	public static void loadImage(ImageView view,String url,Context context){
		loadImage(view,url,0,context);
	}
	
	
	public static void loadImage(ImageView view,String url,int round,Context context){
		loadImage(view,url,round,0,0,context);
	}
	
	public static void loadImage(ImageView view,String url,int round,Context context,int scaleWidth){
		loadImage(view,url,round,0,scaleWidth,context);
	}

	
	public static void loadImage(ImageView view,String url,Context context,int scaleBMP){
		loadImage(view,url,0,scaleBMP,0,context);
	}
	
	
	public static void loadImage(Context mContext, ImageView view,String url,int scaleWidth){
		// The same value fills both scale slots, so a hit is first scaled square and then scaled
		// again by width.
		loadImage(view, url, 0, scaleWidth, scaleWidth, mContext);
	}
	
	
	
	/**
	 * 保存进内存中
	 * @param view
	 * @param url
	 * @param round
	 * @param scaleBMP
	 * @param scaleWidth
	 * @param context
	 */
	private static void loadImage(ImageView view,final String url,int round,int scaleBMP,int scaleWidth,Context context) {
		if (view == null || url == null || "".equals(url)) {
			return;
		}
		// The tag is set before any async work so LoadImageTask.isCurrentImageURL can tell whether
		// the view was rebound to another URL meanwhile.
		view.setTag(url);
		if(imageCache.containsKey(url)){
			LogUtil.d("ImageHelper", "cache contails  url "+url);
			SoftReference<Bitmap>  sbmp = imageCache.get(url);
			// The reference can be cleared under memory pressure, in which case the image is
			// reloaded from disk as on a cache miss.
			if (sbmp.get() != null) {
				Bitmap bmp = sbmp.get();
				 view.setImageBitmap(bmp);
			}else{
				LoadImageTask mLoadImageTask = new LoadImageTask(url,scaleWidth,scaleBMP,round);
				mLoadImageTask.execute(view);
				LogUtil.d("ImageHelper", "start image task ");
			}
		}else{
			LogUtil.d("ImageHelper", "cache not contails url "+url);
			LoadImageTask mLoadImageTask = new LoadImageTask(url,scaleWidth,scaleBMP,round);
			mLoadImageTask.execute(view);
		}

	}

	
	//=======================================Imageview=================================================================
	/**
	 * 图片设置到用户的视图中
	 */
	private static void setImage(View view,String url,int round,int scaleBMP,int scaleWidth,Context context) {
		
		if (view == null || url == null || "".equals(url)) {
			return;
		}
		
		// Unlike loadImage, the file decode below runs on the calling thread.
		view.setTag(url);
		// 判断SD卡是否可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 本地是否缓存
			File mRecord = new File(Constant.PATH_CACHE + File.separator
					+ url.hashCode());
			// The file name is the URL's hashCode in decimal, which can be negative, such as
			// "-12345".
			if (mRecord.exists()) {// 已存在
				Bitmap bitmap = Reader
						.readBitmapFromSDCard(Constant.PATH_CACHE, url
								.hashCode()
								+ "");
				// 如果读取本地文件出了问题，则再从网络上获取
				if(bitmap == null){
					LogUtil.i("ImageHelper", "image load from sdcard error imageURL "+url+" file: "+mRecord.getPath());
					// A cached file that exists but cannot be decoded is fetched again from the
					// network.
					getImageFromNet(view,url,round,context,scaleBMP,scaleWidth);
				}else{
					bindBitmap(view,bitmap, round, scaleBMP, scaleWidth);
				}
			} else {// 不存在，则请求
				getImageFromNet(view,url,round,context,scaleBMP,scaleWidth);
			}
		} else {
			
			// Without mounted external storage, the same hash name is looked up in Reader's
			// internal cache.
			Bitmap bitmap = Reader.readBitmapFromCache(context, url.hashCode() + "");
			if (bitmap == null) {
				LogUtil.i("ImageHelper", "image from ROM is null, load from net " + url);
				getImageFromNet(view,url,round,context,scaleBMP,scaleWidth);
			} else {
				LogUtil.i("ImageHelper", "image load from ROM");
				bindBitmap(view,bitmap, round, scaleBMP, scaleWidth);
			}

			
		}
		

	}
	
	
	
	/**
	 * 优先加载本地缓存的图片，本地没有时从网络获取
	 * @param view
	 * @param url
	 * @param round
	 * @param scaleBMP
	 * @param scaleWidth
	 * @param context
	 */
	private static void setLocalImage(View view,String url,int round,int scaleBMP,int scaleWidth,Context context) {
		
		if (view == null || url == null || "".equals(url)) {
			return;
		}

		// 判断SD卡是否可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 本地是否缓存
			File mRecord = new File(Constant.PATH_CACHE + File.separator
					+ url.hashCode());
			if (mRecord.exists()) {// 已存在
				
				// This branch decodes asynchronously and applies only scaleWidth; round and
				// scaleBMP are not used here.
				LocalImageTask imageTask = new LocalImageTask();
				imageTask.start(view, Constant.PATH_CACHE, Integer.toString(url.hashCode()),scaleWidth);
				
			} else {// 不存在，则请求
				getImageFromNet(view,url,round,context,scaleBMP,scaleWidth);
			}
		} else {
			
			Bitmap bitmap = Reader.readBitmapFromCache(context, url.hashCode() + "");
			if (bitmap == null) {
				LogUtil.i("ImageHelper", "image from ROM is null, load from net " + url);
				getImageFromNet(view,url,round,context,scaleBMP,scaleWidth);
			} else {
				LogUtil.i("ImageHelper", "image load from ROM");
				bindBitmap(view,bitmap, round, scaleBMP, scaleWidth);
			}

			
		}
		

	}
	
	
	
	
	/**
	 * 将图片设置给ImageView
	 */
	private static void bindBitmap(View view,Bitmap bitmap, int round, int scaleBMP, int scaleWidth) {
		
		// Order is round, then square scale, then width scale, so the corner radius is in pixels
		// of the unscaled image. For example, radius 6 on 200px then scaled to 100px looks like
		// about 3px.
		if ( round> 0) {
			bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, round);
		}

		if (scaleBMP>0) {
			bitmap = BitmapUtils.getScaleBmp(bitmap, scaleBMP,scaleBMP);
		}

		if (scaleWidth > 0) {
			bitmap = BitmapUtils.getScaleBmpByWidth(bitmap, scaleWidth);
		}
		// Views that are not ImageViews receive nothing here.
		if(view instanceof ImageView)
			((ImageView)view).setImageBitmap(bitmap);
	}
	
	

	/**
	 * The request carries the cache directory and hash file name so a later setImage or
	 * getFromSDCard finds the saved file, plus the same processing options.
	 */
	private static void getImageFromNet(View view,String imageURL, int round,
			  Context context, int scaleBMP ,int scaleWidth) {
	    LogUtil.i("ImageHelper", "image load from net");
		 ImageRequestObject imageRequestObject = new ImageRequestObject(imageURL);
		 imageRequestObject.setSaveFileDir(Constant.PATH_CACHE);
		 imageRequestObject.setSaveFileName(String.valueOf(imageURL.hashCode()));
		 imageRequestObject.setRoundCorner(round);
		 imageRequestObject.setContext(context);
		 imageRequestObject.setScaleSize(scaleBMP);
		 imageRequestObject.setScaleWidth(scaleWidth);
		 ImageTask imageTask = new ImageTask();
		 imageTask.start(view, imageRequestObject);
	}

	
	
	/**
	 * Returns null when no cached file exists. It does not check whether external storage is
	 * mounted.
	 */
	private static Bitmap getFromSDCard(String url) {
		File file = new File(Constant.PATH_CACHE + File.separator + url.hashCode());
		Bitmap bmp = null;
		if (file.exists()) {
			// 从sd卡上获取图片,当图片时使用
			bmp = Reader.readBitmapFromSDCard(Constant.PATH_CACHE, url.hashCode() + "");
		}
		return bmp;
	}
	
	/*
	 * 异步加载图片
	 */
	private static class LoadImageTask extends CustomPoolAsyncTask<View, String, Bitmap> {
		private ImageView imageView = null;
		private String url = null;
		private int scaleBMP = 0;
		private int scaleWidth = 0;
		private int round = 0;
		
		public LoadImageTask(String url,int scaleWidth,int scaleBMP,int round) {
			this.url = url;
			this.scaleBMP = scaleBMP;
			this.scaleWidth = scaleWidth;
			this.round=round;
		}
		
		@Override
		protected Bitmap doInBackground(View... params) {
			
			// The cast needs an ImageView; loadImage, the only caller, passes one.
			imageView = (ImageView)params[0];
			// Runs on a background thread, so the disk decode stays off the UI thread.
			return getFromSDCard(url);
		}
		
		@Override
		protected void onPostExecute(Bitmap bmp) {
			// A result for a view that now shows another URL, such as a recycled list row, is
			// dropped.
			if (isCurrentImageURL(url, imageView)) {
				if (bmp == null) {
					LogUtil.i("LoadImageTask", "image load from local is null");
					// A miss on disk falls through to a download that saves into the cache
					// directory.
					getImageFromNet(imageView,url,round,imageView.getContext(),scaleBMP,scaleWidth);
				} else {
					if (round > 0) {
						bmp = BitmapUtils.getRoundedCornerBitmap(bmp, round);
					}
					if (scaleBMP > 0) {
						bmp = BitmapUtils.getScaleBmp(bmp, scaleBMP,scaleBMP);
					}
					if (scaleWidth > 0) {
						bmp = BitmapUtils.getScaleBmpByWidth(bmp, scaleWidth);
					}
					// Caching the processed bitmap means the next loadImage for this URL skips
					// both disk and processing.
					imageCache.put(url, new SoftReference<Bitmap>(bmp));
					if (imageView != null && bmp != null) {
						imageView.setImageBitmap(bmp);
					}
				}
			}
		}

		/**
		 * A view with no tag is treated as still wanting this URL.
		 */
		private boolean isCurrentImageURL(String url, ImageView imageView) {
			Object tag = imageView.getTag();
			if (tag == null) {
				return true;
			} else {
				String url2 = tag.toString();
				return url2.equals(url);
			}
		}
	}
	
}
