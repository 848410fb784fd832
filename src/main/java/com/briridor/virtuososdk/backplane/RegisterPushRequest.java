/*
 * Posts the base Request header with category "Registration" to client/registerPush. It adds
 * nothing to the header and keeps the default handling, which broadcasts a failed answer.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;

/**
 * Gives the backplane the device's push messaging token.
 */
public class RegisterPushRequest extends Request {

    public RegisterPushRequest(Context context, String authority) {
        super(context, authority);
    }

    @Override
    protected String endpoint() {
        return "client/registerPush";
    }

    @Override
    protected String category() {
        return "Registration";
    }
}
