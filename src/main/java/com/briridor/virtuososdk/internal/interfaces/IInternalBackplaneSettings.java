package com.briridor.virtuososdk.internal.interfaces;

import android.content.Context;

/**
 * The backplane settings the licence check reads.
 */
public interface IInternalBackplaneSettings {

    Context context();

    String authority();

    String getLicenseKey();

    String getLicenseSignature();

    String getPublicKey();

    String getPrivateKey();
}
