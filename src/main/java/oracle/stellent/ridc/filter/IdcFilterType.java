package oracle.stellent.ridc.filter;

/**
 * The points at which filters run.
 */
public enum IdcFilterType {
    beforeServiceRequest,
    beforeLogout,
    beforeJaxwsAuthenicateUser,
    beforeJaxwsServiceRequest,
    beforeJaxwsLogoutUser
}
