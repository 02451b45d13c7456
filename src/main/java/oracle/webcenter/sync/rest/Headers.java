package oracle.webcenter.sync.rest;

/**
 * Class that defines common REST headers.
 */
public final class Headers
{
    public static final String CONTENT_DISPOSITION = "Content-Disposition";
    public static final String CONTENT_RANGE = "Content-Range";

    /**
     * Custom header, not defined by HTTP; the name is sent exactly as written.
     */
    public static final String DEVICE_ID_HEADER = "X-WC-DeviceId";
}
