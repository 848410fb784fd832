/*
 * Names the registry table's content URI and its name and value columns, which RegistryInstance
 * uses to store one text value per name.
 */
package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The registry table: named values the engine keeps.
 */
public final class Registry {
    private Registry() {
    }

    public static final class RegistryColumns implements BaseColumns {
        private RegistryColumns() {
        }

        public static final Uri CONTENT_URI(String Authority) {
            // The authority is taken from the caller, so the same table can be reached under
            // different provider authorities.
            return Uri.parse("content://" + Authority + "/registry");
        }

        public static final String _ID = BaseColumns._ID;
        public static final String NAME = "name";
        public static final String VALUE = "value";
    }
}
