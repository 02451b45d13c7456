/*
 * Column constants and projection mapping for the offline files provider. validateProjection turns
 * a caller's projection into the columns that the temp-download cursor fills.
 */
package com.oracle.content.mobile.android.database.offline;

import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Schema and constants for {@link OfflineFilesContentProvider}.
 */
public final class OfflineFilesContract {

    /**
     * Columns used by {@link OfflineFilesContentProvider}.
     */
    public interface Columns extends OpenableColumns {
    }

    /** Projection containing all columns. */
    public static final Map<String, String> PROJECTION_MAP;

    static {
        // Keys are the columns callers may request and values are the columns they resolve to.
        // "_data" resolves to the display name.
        PROJECTION_MAP = new HashMap<>(3);
        PROJECTION_MAP.put(OpenableColumns.DISPLAY_NAME, OpenableColumns.DISPLAY_NAME);
        PROJECTION_MAP.put(OpenableColumns.SIZE, OpenableColumns.SIZE);
        PROJECTION_MAP.put(MediaStore.MediaColumns.DATA, Columns.DISPLAY_NAME);
    }

    /**
     * Not instantiable; the class only holds constants and a static helper.
     */
    private OfflineFilesContract() {
    }

    /**
     * Unknown columns are dropped silently, and a null or empty projection gives display name and
     * size. For example, {"_data","x"} gives {"_display_name"}, while a projection made only of
     * unknown columns gives an empty array.
     */
    public static String[] validateProjection(String[] projection) {
        String[] validColumns;
        if (projection != null && projection.length > 0) {
            List<String> fields = new ArrayList<>();
            for (String column : projection) {
                if (PROJECTION_MAP.containsKey(column)) {
                    fields.add(PROJECTION_MAP.get(column));
                }
            }
            validColumns = fields.toArray(new String[fields.size()]);
        } else {
            validColumns = new String[] {
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
            };
        }

        return validColumns;
    }

}
