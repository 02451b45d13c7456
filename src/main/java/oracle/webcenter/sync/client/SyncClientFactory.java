package oracle.webcenter.sync.client;

import java.net.URI;

import oracle.webcenter.sync.impl.SyncClientImpl;

/**
 * Responsible for instantiating Oracle WebCenter Sync clients. It must be provided with a {@link SyncClientConfig}
 * instance that specifies key connectivity parameters such as the server URI and authentication credentials.
 * <p>
 * The factory is a singleton obtained through {@link #instance()}.
 * 
 * @see SyncClient
 * @see SyncClientConfig
 */
public final class SyncClientFactory {
    /**
     * Created eagerly. The private constructor stops any other instance being made.
     */
    private static final SyncClientFactory singleton = new SyncClientFactory();

    private SyncClientFactory() {
    }

    public static final SyncClientFactory instance() {
        return singleton;
    }

    /**
     * Returns the same instance as instance().
     */
    public static final SyncClientFactory syncClientFactory() {
        return instance();
    }

    /**
     * Every call builds a new client. Clients are not cached or shared.
     */
    public SyncClient createSyncClient(final SyncClientConfig clientConfig) {
        return new SyncClientImpl(clientConfig);
    }

    public SyncClient createSyncClient(final URI serverBaseUri, final String userName, char[] userPassword) {
        // Takes the defaults of the three-argument SyncClientConfig constructor.
        return createSyncClient(new SyncClientConfig(serverBaseUri, userName, userPassword));
    }
    
    
}
