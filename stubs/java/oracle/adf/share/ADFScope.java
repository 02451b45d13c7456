// Stand-in for the ADF runtime of the host application server: a scope's attributes, whose listeners are told when it ends.
package oracle.adf.share;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ADFScope extends ConcurrentHashMap<String, Object> {
    private final String name;
    private final List<ADFScopeListener> listeners = new CopyOnWriteArrayList<ADFScopeListener>();

    ADFScope(String name) {
        this.name = name;
    }

    public void addScopeListener(ADFScopeListener listener) {
        listeners.add(listener);
    }

    /** Ends the scope as the host does when a session ends: listeners are told, then attributes dropped. */
    public void invalidate() {
        for (ADFScopeListener l : listeners) {
            l.scopeInvalidated(name);
        }
        listeners.clear();
        clear();
    }
}
