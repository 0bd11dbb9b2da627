/*
 * An IOException subclass with no message or cause, built only through the no-argument super
 * constructor.
 */
package com.belvenix.des;

import java.io.IOException;

public class CEStreamExhausted extends IOException
{
	public CEStreamExhausted()
	{
		super();
	}
}
