package com.oracle.content.mobile.android.session;

/**
 * is sent to the event bus when signing out
 * is complete
 */
public final class SignoutEvent {

}
