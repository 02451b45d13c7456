// Stand-in for the ADF runtime of the host application server: the application's configuration objects by namespace.
package oracle.adf.share.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ADFConfig {
    private final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();

    /** null when the application has no configuration for the namespace. */
    public Object getConfigObject(String namespace) {
        return objects.get(namespace);
    }

    /** Set by the host as the application's configuration defines it, e.g. a Map of properties for a namespace. */
    public void setConfigObject(String namespace, Object object) {
        objects.put(namespace, object);
    }
}
