package com.oracle.content.mobile.android.image;

import oracle.webcenter.sync.data.User;

/**
 * An event indicating that a user's avatar has changed. Clients may need to reload it from the server. 
 */
public final class AvatarImageUpdated
{

    /**
     * The user whose avatar changed; listeners use it to decide which image to reload.
     */
    public final User user;

    public AvatarImageUpdated(final User user)
    {
        this.user = user;
    }

}
