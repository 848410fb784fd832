package com.briridor.virtuososdk.hssmanifest.impl;

/**
 * Thrown when a Smooth Streaming manifest can't be parsed.
 */
public class ParserException extends Exception
{
    public ParserException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
