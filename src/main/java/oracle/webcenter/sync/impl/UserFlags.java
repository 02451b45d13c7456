package oracle.webcenter.sync.impl;

/**
 * Converts between flags in User.properties file and their integer representation.
 * 
 */
public final class UserFlags extends Flags
{
    /**
     * Value for the AutoAcceptSharing flag.
     */
    public static final int USER_FLAG_AUTO_ACCEPT_SHARING = 1;
    /**
     * Value for the PublicLinks flag.
     */
    public static final int USER_FLAG_ALLOW_PUBLIC_LINKS = 2;
    /**
     * Value for the GuestUserCreation flag.
     */
    public static final int USER_FLAG_ALLOW_GUEST_USER_CREATION = 4;
}
