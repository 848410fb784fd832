/*
 * Immutable holder for one DASH descriptor: its kind, a required scheme URI, and an optional value
 * and id. The kind is one of seven int constants grouped by the DescriptorType annotation.
 */
package com.branovex.android.player;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DashDescriptor {

    public static final int ROLE = 0;
    public static final int ESSENTIAL_PROPERTY = 1;
    public static final int SUPPLEMENTAL_PROPERTY = 2;
    public static final int ACCESSIBILITY = 3;
    public static final int VIEWPOINT = 4;
    public static final int RATING = 5;
    public static final int INBAND_EVENT_STREAM = 6;

    /**
     * SOURCE retention means the annotation only guides lint checks. The constructor stores any
     * int without validation, so getType can return values outside the seven constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
        ROLE,
        ESSENTIAL_PROPERTY,
        SUPPLEMENTAL_PROPERTY,
        ACCESSIBILITY,
        VIEWPOINT,
        RATING,
        INBAND_EVENT_STREAM
    })
    public @interface DescriptorType {

    }

    private final int type;

    @NonNull
    private final String schemeIdUri;

    @Nullable
    private final String value;

    @Nullable
    private final String id;

    public DashDescriptor(@DescriptorType final int type,
                          @NonNull final String schemeIdUri,
                          @Nullable final String value,
                          @Nullable final String id) {
        this.type = type;
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.id = id;
    }

    @NonNull
    public String getSchemeIdUri() {
        return this.schemeIdUri;
    }

    @Nullable
    public String getValue() {
        return this.value;
    }

    @Nullable
    public String getId() {
        return this.id;
    }

    @DashDescriptor.DescriptorType
    public int getType() {
        return this.type;
    }

}
