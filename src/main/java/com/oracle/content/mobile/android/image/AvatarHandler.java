/*
 * Contract for avatars: showing an upload dialog from an activity, downloading a user's avatar as
 * a Drawable, and exposing its disk cache.
 */
package com.oracle.content.mobile.android.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;

import oracle.webcenter.sync.data.User;

public interface AvatarHandler
{
    void showAvatarUploadDialog(final FragmentActivity activity, final String subdir) ;

    Drawable downloadAvatar(final Context context, final User user) ;

    ImageDiskCache getDiskCache();
}
