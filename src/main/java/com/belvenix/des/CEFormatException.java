/*
 * An IOException subclass that only carries the message passed to it, with no state of its own.
 */
package com.belvenix.des;

import java.io.IOException;

public class CEFormatException extends IOException
{
    public CEFormatException(String message)
    {
        super(message);
    }
}
