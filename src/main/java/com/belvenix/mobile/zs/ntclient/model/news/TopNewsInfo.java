/*
 * Pairs one headline article with the view that shows it, and fills that view's title text and
 * thumbnail image from the article.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.renmeza.mobile.jrwz.R;

/**
 * 头条实体
 * 
 */
public class TopNewsInfo {
	
	private NewsInfo newsInfo;
	private View topNewsView;
	public boolean isShow = false;
	
	public NewsInfo getNewsInfo() {
		return newsInfo;
	}

	public void setNewsInfo(NewsInfo newsInfo) {
		this.newsInfo = newsInfo;
	}

	public View getTopNewsView() {
		return topNewsView;
	}
	
	public void setTopNewsView(View topNewsView) {
		this.topNewsView = topNewsView;
	}
	
	/**
	 * setNewsInfo and setTopNewsView must be called first, because both are dereferenced here. The
	 * view must contain tv_topview_news and iv_topview_news, and fetching the thumbnail is left to
	 * the given loader.
	 */
	public void initView(AsyncImageLoader asyncImageLoader){
		TextView newsTitleTv = (TextView) topNewsView.findViewById(R.id.tv_topview_news);
		newsTitleTv.setText(newsInfo.title);
		ImageView imageView = (ImageView) topNewsView.findViewById(R.id.iv_topview_news);
		asyncImageLoader.LoadImage(newsInfo.thumburl, imageView);
	}
}
