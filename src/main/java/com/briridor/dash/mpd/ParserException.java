package com.briridor.dash.mpd;

import java.io.IOException;

/** Thrown when a manifest can't be parsed or holds no usable streams. */
public class ParserException extends IOException
{
    public ParserException(String message)
    {
        super(message);
    }

    public ParserException(Throwable cause)
    {
        super(cause);
    }
}
