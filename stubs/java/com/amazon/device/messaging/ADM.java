// Stand-in for Amazon Device Messaging's ADM (a device's push service, not served here). ADM runs
// only on Amazon devices, and this is none: isSupported is false and no registration id is given.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {
    public ADM(Context context) {
    }

    public boolean isSupported() {
        return false;
    }

    public String getRegistrationId() {
        return null;
    }

    public void startRegister() {
    }
}
