/*
 * Immutable message carrying the id of an account that was deleted.
 */
package com.oracle.content.mobile.android.application;

public final class AccountDeletedEvent {
    public final String accountId;

    public AccountDeletedEvent(String accountId) {
        this.accountId = accountId;
    }
}
