package com.oracle.content.mobile.android.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public final class MimeTypeUtil {
    private MimeTypeUtil() {
    }

    private static final String UNKNOWN_MIME_TYPE = "application/octet-stream";

    private static final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

    /**
     * Fallback types for macro-enabled and slide Office formats, consulted only when the platform
     * map has no entry.
     */
    private static final Map<String, String> extToMimeTypeMap = new HashMap<>();

    static {
        extToMimeTypeMap.put("docm", "application/vnd.ms-word.document.macroEnabled.12");
        extToMimeTypeMap.put("dotm", "application/vnd.ms-word.template.macroEnabled.12");
        extToMimeTypeMap.put("xlsm", "application/vnd.ms-excel.sheet.macroEnabled.12");
        extToMimeTypeMap.put("xltm", "application/vnd.ms-excel.template.macroEnabled.12");
        extToMimeTypeMap.put("xlsb", "application/vnd.ms-excel.sheet.binary.macroEnabled.12");
        extToMimeTypeMap.put("xlam", "application/vnd.ms-excel.addin.macroEnabled.12");
        extToMimeTypeMap.put("pptm", "application/vnd.ms-powerpoint.presentation.macroEnabled.12");
        extToMimeTypeMap.put("ppsm", "application/vnd.ms-powerpoint.slideshow.macroEnabled.12");
        extToMimeTypeMap.put("potm", "application/vnd.ms-powerpoint.template.macroEnabled.12");
        extToMimeTypeMap.put("ppam", "application/vnd.ms-powerpoint.addin.macroEnabled.12");
        extToMimeTypeMap.put("sldx", "application/vnd.openxmlformats-officedocument.presentationml.slide");
        extToMimeTypeMap.put("sldm", "application/vnd.ms-powerpoint.slide.macroEnabled.12");        
    }
    
    /**
    * Determines mime type based on a file extension.
    *
    * @param extension file extension
    * @return Mime type for a given extension or UNKNOWN_MIME_TYPE for unknown
    */
    public static String getMimeTypeFromExtension(String extension) {
        if (StringUtils.isBlank(extension)) {
            return UNKNOWN_MIME_TYPE;
        }

        // Locale.US keeps lowercasing independent of the device locale, so table keys match
        // whatever language the device uses.
        String lowerCaseExtension = extension.toLowerCase(Locale.US);
        
        String result = mimeTypeMap.getMimeTypeFromExtension(lowerCaseExtension);
        
        if (result == null) {
            result = extToMimeTypeMap.get(lowerCaseExtension);
        }

        if (result == null) {
            result = UNKNOWN_MIME_TYPE;
        }

        return result;
    }

    /**
    * Determines mime type based on a file name.
    *
    * @param fileName file name
    * @return Mime type for a given file name or UNKNOWN_MIME_TYPE for unknown
    */
    public static String getMimeTypeFromFileName(String fileName) {
        // FilenameUtils returns the extension without the dot, and an empty string when there is
        // none, which then maps to the unknown type.
        if (StringUtils.isBlank(fileName)) {
            return UNKNOWN_MIME_TYPE;
        }

        return getMimeTypeFromExtension(FilenameUtils.getExtension(fileName));
    }

    /**
    * Gets mime type of a given item. Uses the file content format first if
    * it's valid. If not uses mime type based on a file name.
    *
    * @param item collection item
    * @return Mime type for a given item or UNKNOWN_MIME_TYPE for unknown
    */
    public static String getMimeType(Item item) {
        // Only items of type "file" get a real type; every other item type is reported as unknown.
        String result = null;
        if (item.getType().equals("file")) {
            File file = (File) item;
            result = file.getFormat();
            // The server-supplied format is kept only when the platform map knows it as a mime
            // type; otherwise the type is derived from the file name.
            if (!mimeTypeMap.hasMimeType(result)) {
                result = getMimeTypeFromFileName(file.getName());
            }
        }

        if (result == null) {
            result = UNKNOWN_MIME_TYPE;
        }

        return result;
    }
}
