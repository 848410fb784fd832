/*
 * Single-method contract that turns a possibly null S into a possibly null T.
 */
package com.branovex.utils;

import android.support.annotation.Nullable;

public interface Converter<S, T> {
    @Nullable
    T convert(@Nullable S source);
}
