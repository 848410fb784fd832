package com.briridor.virtuososdk.database.impl.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for values stored in the database.
 */
public final class Utility {
    private Utility() {
    }

    /**
     * @return the comma separated values, trimmed; empty for null or empty text
     */
    public static List<String> csvToList(String csv) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(csv)) {
            for (String value : Arrays.asList(csv.split(","))) {
                list.add(value.trim());
            }
        }
        return list;
    }
}
