/*
 * Lists the possible outcomes of an operation: success or a named failure.
 */
package com.oracle.mobile.android.async;

public enum ResultType
{
    SUCCESS,
    FAIL,
    NO_PERMISSION,
    CANCELLED,
    VIRUS,
    ITEM_IN_TRASH,
    ITEM_NOT_FOUND,
    NOT_LATEST_REVISION,
    UNKNOWN
}
