package com.briridor.virtuososdk.hlsm3u8.impl;

/**
 * Thrown when an m3u8 document can't be read. It names the offending line and its number.
 */
public class ParseException extends Exception {

    public ParseException(String line, int lineNumber, String message) {
        super(message + (lineNumber > 0 ? " (line " + lineNumber + ": " + line + ")" : ""));
    }
}
