/*
 * Maps the ResultType of a download to the string resource ID of the message shown to the user.
 */
package com.oracle.content.mobile.android.download;

import com.oracle.content.mobile.R;
import com.oracle.mobile.android.async.ResultType;

public final
class DownloadUtil {
    /**
     * Five results have their own text; any other value, FAIL and SUCCESS included, falls through
     * to the generic download failure text.
     */
    public static int getErrorMessage(ResultType result) {
        int errorMessage;
        switch (result) {
            case CANCELLED:
                errorMessage = R.string.download_canceled_text;
                break;
            case NO_PERMISSION:
                errorMessage = R.string.download_no_perm_text;
                break;
            case ITEM_IN_TRASH:
                errorMessage = R.string.download_error_item_in_trash_text;
                break;
            case ITEM_NOT_FOUND:
                errorMessage = R.string.download_error_item_not_found_text;
                break;
            case VIRUS:
                errorMessage = R.string.notification_infected_file_text;
                break;
            default:
                errorMessage = R.string.notification_download_fail_text;
        }
        return errorMessage;
    }
}
