package oracle.webcenter.sync.impl;

/**
 * Converts between flags in tenant.properties file and their integer representation.
 *
 */
public final class TenantFlags extends Flags
{
    /**
     * Value for the PublicLinks flag.
     */
    public static final int TENANT_FLAG_ALLOW_PUBLIC_LINKS = 1;
    /**
     * Value for the GuestUserCreation flag.
     */
    public static final int TENANT_FLAG_ALLOW_GUEST_USER_CREATION = 4;
    /**
     * Value for the UserConfigExpiration flag.
     */
    public static final int TENANT_FLAG_ALLOW_USER_CONFIG_EXPIRATION = 16;

    /**
     * Values are distinct powers of two so the flags combine in one integer; 8 sits between 4 and
     * 16.
     */
    public static final int TENANT_FLAG_ALLOW_PROVISIONING_EXISTING_TENANT_USER = 8;

}
