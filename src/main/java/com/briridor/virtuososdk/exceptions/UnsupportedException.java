package com.briridor.virtuososdk.exceptions;

/**
 * A request the SDK does not support, such as an unknown event type.
 */
public class UnsupportedException extends Exception {

    public UnsupportedException(String message) {
        super(message);
    }
}
