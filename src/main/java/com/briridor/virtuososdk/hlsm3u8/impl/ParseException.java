package com.briridor.virtuososdk.hlsm3u8.impl;

/**
 * Thrown when an m3u8 document can't be read. It names the offending line and its number.
 */
public class ParseException extends Exception {

    private final String line;
    private final int lineNumber;

    public ParseException(String line, int lineNumber, String message) {
        super(message + (lineNumber > 0 ? " (line " + lineNumber + ": " + line + ")" : ""));
        this.line = line;
        this.lineNumber = lineNumber;
    }

    public String getLine() {
        return line;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
