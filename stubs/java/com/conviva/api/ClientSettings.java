package com.conviva.api;

/** Stand-in for Conviva's ClientSettings (not served): the customer key a client reports under. */
public final class ClientSettings {
    public final String customerKey;

    public ClientSettings(String customerKey) throws ConvivaException {
        if (customerKey == null || customerKey.trim().isEmpty()) {
            throw new ConvivaException("Customer key must be set");
        }
        this.customerKey = customerKey;
    }
}
