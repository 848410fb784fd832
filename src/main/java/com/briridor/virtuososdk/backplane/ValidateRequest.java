package com.briridor.virtuososdk.backplane;

import android.content.Context;

/**
 * Asks the backplane whether the client's licence keys are valid.
 */
public class ValidateRequest extends Request {

    public ValidateRequest(Context context, String authority) {
        super(context, authority);
    }

    @Override
    protected String endpoint() {
        return "client/validate";
    }

    @Override
    protected String category() {
        return "Registration";
    }
}
