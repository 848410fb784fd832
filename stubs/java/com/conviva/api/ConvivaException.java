package com.conviva.api;

/** Stand-in for Conviva's ConvivaException (the public 4.x client API is not served): a rejected call. */
public class ConvivaException extends Exception {
    public ConvivaException(String message) {
        super(message);
    }
}
