package com.oracle.content.mobile.android.item;

import android.content.Context;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.util.DateUtil;
import com.oracle.content.mobile.android.util.UserUtil;
import com.oracle.mobile.android.ui.form.StaticFormAdapter;

import java.util.Calendar;

import oracle.webcenter.sync.data.User;

/**
 * Provides a base for StaticFormAdapter implementations that summarize item metadata.
 */
public abstract class BaseSummaryAdapter extends StaticFormAdapter {

    /**
     * Subclasses use the toString overloads below so users and dates are formatted consistently.
     */
    protected BaseSummaryAdapter(Context context) {
        super(context);
    }

    /** Returns a String that represents the given User for use in metadata purposes. */
    protected String toString(User user) {
        // The boolean resource properties_show_friendly_username selects the user format, so the
        // format can vary by configuration without code changes.
        return UserUtil.getUserMetadataString(getResources(), R.bool.properties_show_friendly_username, user);
    }

    /** Returns a String that represents the given Calendar date for use in metadata purposes. */
    protected String toString(Calendar cal) {
        // The date format is selected the same way, through properties_show_friendly_date.
        return DateUtil.getDateMetadataString(getContext(), R.bool.properties_show_friendly_date, cal);
    }
}
