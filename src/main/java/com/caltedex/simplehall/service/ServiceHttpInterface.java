/*
 * Callback that receives HTTP results as arguments in the order each helper passes them.
 */
package com.caltedex.simplehall.service;

public interface ServiceHttpInterface{
	public void doHttpResponse(Object... o);
}
