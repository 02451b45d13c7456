/*
 * Chooses the name shown for a user. The sync client's current user is shown with the
 * file_user_name_you string and everyone else by name; a boolean resource decides whether metadata
 * uses that substitution or always the plain name.
 */
package com.oracle.content.mobile.android.util;

import android.content.res.Resources;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.api.SyncClientManager;

import oracle.webcenter.sync.data.User;

public final class UserUtil {

    public static String getDisplayUsername(Resources res, User user) {
        if (user == null) {
            return "";
        }

        String userName;

        try {
            boolean isUserCurrent = SyncClientManager.getClient().getUserService().isCurrentUser(user);

            if (isUserCurrent) {
                userName = res.getString(R.string.file_user_name_you);
            } else {
                userName = user.getName();
            }
        } catch (Exception e) {
            userName = user.getName();
        }

        return userName;
    }

    public static String getUserMetadataString(Resources res, int preferenceId, User user) {
        if (user == null) {
            return "";
        }
        
        String metatdata;

        // When this resource is false, the current user is also shown by plain name.
        boolean show_user_name = res.getBoolean(preferenceId);
        if (show_user_name) {
            metatdata = getDisplayUsername(res, user);
        }
        else {
            metatdata = user.getName();
        }

        return metatdata;
    }

}
