/*
 * Tracks the URL of the next page of a paged list, derived from the current page URL by rewriting
 * its trailing page number.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

public class NextPageInfo {

	private String mNextPage;

	public NextPageInfo(String currentPage) {
		mNextPage = currentPage;
	}
	/**
	 * @param perpage	每页数量
	 * @param num	最大页数
	 * @param count  总数
	 * @param page	当前页
	 */
	public void setNextPage(int perpage, int num,int count, int page) {
		// Only page and num are used here. With page 2 and num 5, "list/2" becomes "list/3"; once
		// page reaches num the URL is set to an empty string.
		if (page < num) {
			String temp =mNextPage.replaceFirst("\\d+$", "");
			mNextPage = temp+ (page + 1);
		} else {
			mNextPage = "";
		}
	}

	public void setmNextPage(String mNextPage) {
		this.mNextPage = mNextPage;
	}

	/**
	 * @return the mNextPage
	 */
	public String getNextPage() {
		return mNextPage;
	}

}
