/*
 * Reads the isTablet boolean resource to report tablet devices, answering false when the context
 * is null.
 */
package com.branovex.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branovex.sdk.R;

public class Analytics {
    public static boolean isTablet(@NonNull Context context) {
        return context != null && context.getResources().getBoolean(R.bool.isTablet);
    }

    private Analytics() {

    }
}
