// Stand-in for the ADF runtime of the host application server: a scope's attributes; this stand-in never ends a scope, so its listeners are only kept.
package oracle.adf.share;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ADFScope extends ConcurrentHashMap<String, Object> {
    private final List<ADFScopeListener> listeners = new CopyOnWriteArrayList<ADFScopeListener>();

    public void addScopeListener(ADFScopeListener listener) {
        listeners.add(listener);
    }
}
