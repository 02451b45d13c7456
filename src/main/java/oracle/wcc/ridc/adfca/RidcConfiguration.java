package oracle.wcc.ridc.adfca;

import java.util.Map;

import oracle.adf.mbean.share.config.runtime.wcc.WccConfigDefinition;
import oracle.adf.share.ADFContext;

/**
 * An implementation of the WccConfigDefinition interface that reads
 * the WCC configuration object of the ADF configuration. This contains
 * properties that aren't specific to a single connection.
 *
 * @see WccConfigDefinition
 *
 */
public class RidcConfiguration implements WccConfigDefinition {
    private RidcConfiguration() {}
    
    /**
     * The holder class is initialized only on first use, and the JVM runs that initialization
     * once, so every caller shares one instance.
     */
    public static RidcConfiguration getInstance() { 
        return RidcConfigurationHolder.INSTANCE;
    }
    
    @Override
    public String getPrimaryConnectionName() {
        // Returns null when the ADF config has no WCC config object or that object has no
        // wcc.primaryConnectionName entry.
        Map configElementProperties =  
            (Map)ADFContext.getCurrent().getADFConfig().getConfigObject("http://xmlns.oracle.com/adf/wcc/config");
        String resultString = null;
        if (configElementProperties != null) {
            resultString = (String)configElementProperties.get("wcc.primaryConnectionName");
        }
        return resultString;
    }
    
    @Override
    public void setPrimaryConnectionName(String primaryConnectionName) {
        // Intentionally a no-op: the primary connection name is read-only here.
        return;
    }
    
    private static class RidcConfigurationHolder {
        public static final RidcConfiguration INSTANCE = new RidcConfiguration();
    }     
}
