/*
 * Keeps one shared, lazily created set of ten CategoryInfo objects, each built with a fixed number
 * and an empty string, and lets callers read or replace any of them. Callers reach it only through
 * getInstance, so every part of the app sees the same objects. A setter swaps the object that all
 * later getter calls in the process will receive.
 */
package com.belvenix.mobile.zs.ntclient.model;

import com.belvenix.mobile.zs.ntclient.model.news.CategoryInfo;

public class FidModel {

	/**
	 * Numbers are fixed here and no getter recomputes them, so a caller wanting a different value
	 * must pass a new CategoryInfo to the matching setter.
	 */
	private CategoryInfo news = new CategoryInfo(1, "");
	private CategoryInfo onDemmond = new CategoryInfo(37, "");
	private CategoryInfo life = new CategoryInfo(41, "");
	private CategoryInfo live = new CategoryInfo(44, "");
	private CategoryInfo government = new CategoryInfo(50, "");
	private CategoryInfo photo = new CategoryInfo(70, "");
	private CategoryInfo special = new CategoryInfo(74, "");
	private CategoryInfo vote = new CategoryInfo(75, "");
	private CategoryInfo weibo = new CategoryInfo(78, "");
	private CategoryInfo upload = new CategoryInfo(80, "");
	/**
	 * Holds the single instance and stays null until the first getInstance call.
	 */
	private static FidModel model;

	private FidModel() {

	}

	/**
	 * Synchronized so two threads calling at once cannot both see null and build separate
	 * instances.
	 */
	public static final synchronized FidModel getInstance() {
		if (model == null) {
			model = new FidModel();
		}
		return model;
	}

	public CategoryInfo getNews() {
		return news;
	}

	public void setNews(CategoryInfo news) {
		this.news = news;
	}

	public CategoryInfo getOnDemmond() {
		return onDemmond;
	}

	public void setOnDemmond(CategoryInfo onDemmond) {
		this.onDemmond = onDemmond;
	}

	public CategoryInfo getLife() {
		return life;
	}

	public void setLife(CategoryInfo life) {
		this.life = life;
	}

	public CategoryInfo getLive() {
		return live;
	}

	public void setLive(CategoryInfo live) {
		this.live = live;
	}

	public CategoryInfo getGovernment() {
		return government;
	}

	public void setGovernment(CategoryInfo government) {
		this.government = government;
	}

	public CategoryInfo getPhoto() {
		return photo;
	}

	public void setPhoto(CategoryInfo photo) {
		this.photo = photo;
	}

	public CategoryInfo getSpecial() {
		return special;
	}

	public void setSpecial(CategoryInfo special) {
		this.special = special;
	}

	public CategoryInfo getVote() {
		return vote;
	}

	public void setVote(CategoryInfo vote) {
		this.vote = vote;
	}

	public CategoryInfo getWeibo() {
		return weibo;
	}

	public void setWeibo(CategoryInfo weibo) {
		this.weibo = weibo;
	}

	public CategoryInfo getUpload() {
		return upload;
	}

	public void setUpload(CategoryInfo upload) {
		this.upload = upload;
	}

}
