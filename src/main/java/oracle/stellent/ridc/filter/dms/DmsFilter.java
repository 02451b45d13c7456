package oracle.stellent.ridc.filter.dms;

import oracle.dms.context.ExecutionContext;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.filter.IIdcFilter;
import oracle.stellent.ridc.filter.IdcFilterType;
import oracle.stellent.ridc.model.DataBinder;

/**
 *
 * The DmsFilter passes the ECID along to the server.  Requires the DMS API.
 *
 */
public final class DmsFilter implements IIdcFilter {

    private final ILog m_log = LogFactory.getLog(DmsFilter.class);

    /**
     * Null until useECID first runs; afterwards it holds whether the DMS class could be loaded.
     */
    private static Boolean s_dmsEcidFound;

    /**
     * This method will tell the caller if the DMS API is available in
     * this runtime
     *
     * @return True if DMS API is available, otherwise false
     */
    public static boolean useECID() {
        // Catches Throwable because a missing class can surface as an Error such as
        // NoClassDefFoundError, not only as ClassNotFoundException. forName returns a class or
        // throws, so success always yields true.
        if (s_dmsEcidFound == null) {
            try {
                // Detect the DMS class
                s_dmsEcidFound =
                        (Class.forName("oracle.dms.context.ExecutionContext") != null);
            } catch (Throwable ex) {
                s_dmsEcidFound = false;
            }
        }
        return s_dmsEcidFound;
    }

    private void passAlongECID(DataBinder binder) {
        ExecutionContext ectx = ExecutionContext.get();
        binder.putLocal("ECID-Context", ectx.wrap());
        // The guard avoids building the message when debug logging is off.
        if(m_log.isLogEnabled(ILog.Level.DEBUG)) {
            m_log.log(String.format("Added %s=%s to binder", "ECID-Context", ectx.wrap()), ILog.Level.DEBUG);
        }
    }

    /**
     * useECID is checked first, so ExecutionContext is only used once its class has loaded. Only
     * beforeServiceRequest is handled, and every DataBinder among the parameters gets the
     * ECID-Context local.
     */
    @Override
    public void doFilter(IdcFilterType filterType, Object... parameters) {
        //
        // Do nothing if filter type isn't beforeServiceRequest, or if
        // use ECID is false
        //
        if (!useECID() || (filterType != IdcFilterType.beforeServiceRequest))
            return;
        //
        // Look for the DataBinder.
        //
        for (Object param : parameters) {
            if (param instanceof DataBinder)
                passAlongECID((DataBinder)param);
        }
    }
}
