/*
 * Checks that NextPageInfo builds the next list URL by putting one more than the last argument of
 * setNextPage into the page parameter. It gives an empty string when that argument is 12, equal to
 * the second argument.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NextPageInfoTest {

	@Test
	public void theNextPageFollowsPagesNineAndTenAndIsEmptyAfterTheLast() {
		NextPageInfo next = new NextPageInfo("http://portal.example/list?fid=2&page=9");
		next.setNextPage(10, 12, 120, 9);
		assertEquals("http://portal.example/list?fid=2&page=10", next.getNextPage());
		next.setNextPage(10, 12, 120, 10);
		assertEquals("http://portal.example/list?fid=2&page=11", next.getNextPage());
		next.setNextPage(10, 12, 120, 12);
		assertEquals("", next.getNextPage());
	}
}
