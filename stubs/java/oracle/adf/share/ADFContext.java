// Stand-in for the ADF runtime of the host application server: one application with its scopes, connections, user and configuration.
package oracle.adf.share;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import oracle.adf.share.config.ADFConfig;
import oracle.adf.share.security.SecurityContext;

public class ADFContext {
    private static final ADFContext s_current = new ADFContext();

    private final Map<String, Object> applicationScope = new ConcurrentHashMap<String, Object>();
    private final ADFScope sessionScope = new ADFScope();
    private final ConnectionsContext connections;
    private final ADFConfig config = new ADFConfig();
    private volatile SecurityContext securityContext = new SecurityContext(null);

    private ADFContext() {
        try {
            connections = new ConnectionsContext();
        } catch (NamingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ADFContext getCurrent() {
        return s_current;
    }

    public Map getApplicationScope() {
        return applicationScope;
    }

    public Map getSessionScope() {
        return sessionScope;
    }

    /** The application's connections by name; bind(name, connection) defines one. */
    public Context getConnectionsContext() {
        return connections;
    }

    public SecurityContext getSecurityContext() {
        return securityContext;
    }

    /** Set by the host when a request of another user (or of no user) starts. */
    public void setSecurityContext(SecurityContext securityContext) {
        this.securityContext = securityContext;
    }

    public ADFConfig getADFConfig() {
        return config;
    }

    /** A flat, in-memory naming context: only lookup, bind and list; other operations are the JDK's default, which has no provider. */
    private static final class ConnectionsContext extends InitialContext {
        private final Map<String, Object> bindings = new ConcurrentHashMap<String, Object>();

        ConnectionsContext() throws NamingException {
            super(true);
        }

        @Override
        /** null for a name that is not bound. */
        public Object lookup(String name) {
            return bindings.get(name);
        }

        @Override
        public void bind(String name, Object obj) {
            bindings.put(name, obj);
        }

        @Override
        public NamingEnumeration<NameClassPair> list(String name) {
            List<NameClassPair> pairs = new ArrayList<NameClassPair>();
            for (Map.Entry<String, Object> e : bindings.entrySet()) {
                pairs.add(new Binding(e.getKey(), e.getValue()));
            }
            final Iterator<NameClassPair> it = pairs.iterator();
            return new NamingEnumeration<NameClassPair>() {
                public boolean hasMore() {
                    return it.hasNext();
                }

                public NameClassPair next() {
                    return it.next();
                }

                public boolean hasMoreElements() {
                    return it.hasNext();
                }

                public NameClassPair nextElement() {
                    if (!it.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    return it.next();
                }

                public void close() {
                }
            };
        }
    }
}
