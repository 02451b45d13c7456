/*
 * Maps document status codes to the string resource IDs used to display them; the static block
 * fills the map once when the class loads.
 */
package com.oracle.content.mobile.android.util;

import com.oracle.content.mobile.R;

import java.util.HashMap;
import java.util.Map;

public class FileDetailsUtil {

    /**
     * Lookups are case-sensitive and return null for any code not listed, so callers need a
     * fallback. The map is public and mutable.
     */
    public static final Map<String, Integer> DOCUMENT_STATUS_STRINGS = new HashMap<String, Integer>();
    
    static {
        DOCUMENT_STATUS_STRINGS.put("GENWWW", R.string.docStatus_GENWWW);
        DOCUMENT_STATUS_STRINGS.put("DONE", R.string.docStatus_DONE);
        DOCUMENT_STATUS_STRINGS.put("RELEASED", R.string.docStatus_RELEASED);
        DOCUMENT_STATUS_STRINGS.put("REVIEW", R.string.docStatus_REVIEW);
        DOCUMENT_STATUS_STRINGS.put("EDIT", R.string.docStatus_EDIT);
        DOCUMENT_STATUS_STRINGS.put("PENDING", R.string.docStatus_PENDING);
        DOCUMENT_STATUS_STRINGS.put("EXPIRED", R.string.docStatus_EXPIRED);
        DOCUMENT_STATUS_STRINGS.put("DELETED", R.string.docStatus_DELETED);
    }
}
