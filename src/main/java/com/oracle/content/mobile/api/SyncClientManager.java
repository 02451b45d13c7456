package com.oracle.content.mobile.api;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.LruCache;

import com.oracle.content.mobile.android.Sort;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.mobile.android.log.Diagnostics;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.CachedValue;
import com.oracle.mobile.android.util.ConnectivityUtils;
import com.oracle.mobile.android.util.Crypto;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import oracle.stellent.ridc.common.http.utils.RIDCHttpConstants;
import oracle.webcenter.sync.client.AuthenticationSupport;
import oracle.webcenter.sync.client.AuthenticationType;
import oracle.webcenter.sync.client.ExceptionListener;
import oracle.webcenter.sync.client.StatsListener;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.SyncClientConfig;
import oracle.webcenter.sync.client.SyncClientFactory;
import oracle.webcenter.sync.client.UserService;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.ServerInfo;
import oracle.webcenter.sync.data.UserInfo;
import oracle.webcenter.sync.exception.ServerNotInitializedException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.UnauthorizedException;
import oracle.webcenter.sync.impl.SyncClientImpl;
import oracle.webcenter.sync.rest.OrderByParam;

/**
 * Holds a single, shared {@link SyncClient} instance.
 */
public final class SyncClientManager {

    private static final Logger LOG = LogUtil.getLogger(SyncClientManager.class);

    // default context root
    private static final String IDCPLG_PATH = "/cs/idcplg";
    private static final String CLOUD_IDCPLG_PATH = "/documents/mobile/android";

    private static final StatsListener SYNC_STATS_LOGGER = new StatsListener() {
        @Override
        public void onRequestComplete(String requestId, long elapsedMillis, long sentBytes, long receivedBytes, int statusCode) {
            if (Log.isLoggable("RIDC", Log.INFO)) {
                Log.i("RIDC", String.format("%s (%d ms)", requestId, elapsedMillis));
            }
        }
    };

    private static final ExceptionListener AUTH_ERROR_HANDLER = new ExceptionListener() {
        @Override
        public void notifyException(SyncClient client, Exception ex) {
            // Only the current default client reacts. Unauthorized errors from other cached
            // clients are ignored here.
            if (syncClient == client && ex instanceof UnauthorizedException) {
                // do nothing for OAuth requests
                client.getConfig().getAuthorizationHeader();
                // Bearer clients are kept because their token handler refreshes or invalidates the
                // token itself.
                if (client.getAuthenticationType() == AuthenticationType.Bearer) {
                    return;
                }
                // For other auth types the default client is cleared and dropped from the cache,
                // so the next createClient builds a new one.
                setClient(null);
                clientCache.remove(client.getServerAccountId());
            }
        }
    };

    //Cache to keep SyncClient instances. Cache items are removed upon authentication
    // failures, logout, and switching connection profiles.
    private static final LruCache<String, SyncClient> clientCache = new LruCache<>(4);

    private static SyncClient syncClient = null;
    /**
     * Volatile so the fast path in getCurrentUserInfo can read it without the lock and still see
     * the latest assigned value.
     */
    private static volatile CachedValue<UserInfo> userInfo = null;
    private static final Object userInfoLock = new Object();

    /**
     * Gets the default, shared {@link SyncClient} instance.
     *
     * @throws ServerNotInitializedException
     *          if {@link #setClient(SyncClient)} hasn't been called yet or was set to <code>null</code>.
     */
    public static SyncClient getClient() throws ServerNotInitializedException {
        // Throws instead of returning null, so callers never get a null client.
        if (syncClient == null) {
            throw new ServerNotInitializedException("Default sync client is not initialized", null);
        }
        return syncClient;
    }

    /**
     * Gets the shared {@link SyncClient} instance for a given account ID.
     *
     * @return the default sync client if it matches the account ID or one cached
     * for the given account ID.
     * @throws ServerNotInitializedException
     *          if no sync client is available for the given account ID.
     */
    public static SyncClient getClient(String accountId) throws ServerNotInitializedException {
        SyncClient client;
        // accountId must not be null while a default client is set. The default client wins over
        // the cache when the ids match.
        if (syncClient != null && accountId.equals(syncClient.getServerAccountId())) {
            client = syncClient;
        } else {
            // The cache keeps at most 4 clients. A lookup marks the entry as recently used, and
            // the least recently used entry is dropped when a fifth is added.
            client = clientCache.get(accountId);
            if (client == null) {
                throw new ServerNotInitializedException("Sync client is not initialized for accountId=" + accountId, null);
            }
        }
        return client;
    }

    /**
     * Sets the default, shared {@link SyncClient} instance, or <code>null</code> to clear it.
     */
    public static void setClient(SyncClient client) {
        syncClient = client;
        // The cached user info belonged to the previous client, so it is dropped whenever the
        // client changes.
        userInfo = null;

        if (syncClient != null) {
            // The server URL and username go into diagnostics while a client is set and are
            // removed when it is cleared.
            Diagnostics.putCustomData("SYNC_CLIENT_SERVER_URL", syncClient.getServerUri().toString());
            Diagnostics.putCustomData("SYNC_CLIENT_USERNAME", SyncClientManager.syncClient.getUsername());
        } else {
            Diagnostics.removeCustomData("SYNC_CLIENT_SERVER_URL");
            Diagnostics.removeCustomData("SYNC_CLIENT_USERNAME");
        }
    }

    /**
     * @param readFromCache if <code>true</code>, cached value can be used.
     */
    public static UserInfo getCurrentUserInfo(boolean readFromCache) throws SyncException {
        if (readFromCache) {
            // Reads the volatile field once, so the validity check and the returned value refer to
            // the same object.
            CachedValue<UserInfo> temp = userInfo;
            final long ONE_HOUR = 60 * 60 * 1000;
            if (temp != null && temp.isValid(ONE_HOUR)) {
                return temp.value;
            }
        }

        synchronized (userInfoLock) {
            // Checked again under the lock because another thread may have fetched it meanwhile.
            // readFromCache false always fetches. The limit is 3,600,000 ms, one hour.
            if (!readFromCache || userInfo == null || userInfo.age() > 60 * 60 * 1000) {
                UserService userService = getClient().getUserService();
                // The fetch runs inside the lock, so concurrent callers wait for one request
                // instead of each making their own.
                userInfo = new CachedValue<>(userService.getCurrentUserProfile());
            }
            return userInfo.value;
        }
    }

    /**
     * Creates and initializes the default, shared {@link SyncClient} instance.
     */
    public static SyncClient createClient(final ConnectionProfile profile) throws SyncException, URISyntaxException, MalformedURLException {
        // check if requested client is in the cache
        SyncClient res = clientCache.get(profile.getAccountId());
        // A cached client is returned as it is. Profile changes such as a new password are not
        // applied to it.
        if (res != null) {
            return res;
        }

        // construct client URL from server URL
        String clientUrl = profile.getConnectionUri();

        // attempt to fix any malformed URLs that do not specify
        // a context by adding a generic context.
        URI uri = buildSubsystemUri(profile);

        SyncClientImpl.log("Connecting with URL:" + uri.toString());

        // convert password to character array for overwriting
        String uname = profile.getUsername();
        Crypto.CredentialsHolder password = profile.getPassword();
        char[] passwordAsCarray = password == null ? null : password.toCharArray();

        // remove sensitive information from memory dump immediately since we created working copy
        // for the sync client
        if (password != null) {
            password.obfuscate();
        }

        SyncClientConfig config = null;
        OauthAuthenticationHandler auth = null;
        // Every type other than Basic goes through the OAuth handler with scope "DOCS". The stored
        // password is then the token.
        if (profile.getAuthenticationType() == AuthenticationType.Basic) {
            SyncClientImpl.log("Basic auth");
            config = new SyncClientConfig(uri, uname, passwordAsCarray);
        } else {
            SyncClientImpl.log("Oauth");
            auth = new OauthAuthenticationHandler(profile, passwordAsCarray, "DOCS");
            config = new SyncClientConfig(uri, auth);
        }

        /* Set client id */
        config.setServerAccountId(profile.getAccountId());

        // use HttpURLConnection backed by OkHttp
        config.setHttpLibrary(RIDCHttpConstants.HttpLibrary.httpurlconnection);
        Map<String, String> idcProperties = config.getIdcConfigProperties();
        // The library looks up the connection factory by class name, so OkHttpURLConnectionFactory
        // must keep its public instance method and package.
        idcProperties.put("httpurlconnection.httpURLConnectionFactory", OkHttpURLConnectionFactory.class.getName());
        idcProperties.put("socketTimeout", "-1");

        config.setUserLocale(Locale.getDefault());
        config.setCloud(profile.isCloud());
        config.setUserAgent(ContentApplication.appCtx().getBuildStringForUserAgent());
        config.setDeviceId(profile.getDeviceId());

        Diagnostics.onConfigureSyncClient(config);

        // accept all cookies
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

        SyncClient c = SyncClientFactory.syncClientFactory().createSyncClient(config);
        // for oauth it is necessary to bind authhandler and client together
        if (auth != null) {
            // Must follow client creation because the handler needs the client to refresh. This
            // forces an immediate refresh, which can throw before anything is cached.
            auth.attachClient(c);
        }

        c.addStatsListener(SYNC_STATS_LOGGER);
        c.setExceptionListener(AUTH_ERROR_HANDLER);

        // cache the newly created client under the requested account ID
        c.validateClient();
        // Cached only after validateClient succeeds. The new client is not made the default;
        // setClient does that.
        clientCache.put(profile.getAccountId(), c);
        return c;
    }

    /**
     * Converts profile server URL to client URI for processing requests against IDC subsystem.
     *
     * @param profile user profile
     * @return client URI
     * @throws URISyntaxException
     * @throws MalformedURLException
     */
    private static URI buildSubsystemUri(ConnectionProfile profile) throws URISyntaxException, MalformedURLException {
        String clientUrl = profile.getConnectionUri();
        URI uri = new URL(clientUrl).toURI();
        String path = uri.getPath();
        if (path == null || path.isEmpty() || path.startsWith("/cs")) {
            path = IDCPLG_PATH;
        }
        return replacePath(uri, path);
    }

    private static URI replacePath(URI uri, String path) throws URISyntaxException {
        return new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), path, null, null);
    }

    /**
     * @return <code>true</code> if {@link #setClient(SyncClient)} has been called, <code>false</code> otherwise.
     */
    public static boolean isInitialized() {
        return syncClient != null;
    }

    public static boolean isInitialized(String accountId) {
        // A null id gives false instead of throwing. The lookup also refreshes the entry's LRU
        // position.
        return accountId != null && null != clientCache.get(accountId);
    }

    /**
     * Throws an appropriate exception if the sync client is not ready, or if there is no internet connectivity.
     */
    public static void verifyConnectivity(Context activity, String serverAccountId) {
        // Check if there is an internet connection.
        if (!ConnectivityUtils.isNetworkConnected(activity)) {
            // Connectivity is checked first, so an offline device reports ConnectivityException
            // even when no client exists.
            throw new ConnectivityException();
        }

        // Check if requested client is initialized
        if (!isInitialized(serverAccountId)) {
            throw new ServerNotInitializedException("Sync client is not initialized for accountId=" + serverAccountId, null);
        }
    }

    /**
     * Returns a URL where users of this server can download this app from,
     * or <code>null</code> if {@link #isInitialized()} is <code>false</code>.
     */
    public static String getDownloadURL() {
        try {
            return getClient().getServerInfo().getClientURL("MobileAndroidClientURL");
        } catch (ServerNotInitializedException e) {
            return null;
        }
    }

    public static void removeClient(String serverAccountId) {
        // Only the cached entry is removed. A default client with the same account id stays set.
        clientCache.remove(serverAccountId);
    }

    public static void shutdown() {
        setClient(null);
        // Clears the default client and every cached client.
        clientCache.evictAll();
    }

    public static boolean supportsFeature(Feature feature) {
        try {
            return isInitialized() && syncClient.getServerInfo().supports(feature);
        } catch (ServerNotInitializedException e) {
            return false;
        }
    }

    /**
     * @return A list of sorts supported by the server, or <code>null</code> if not connected to a server.
     */
    public static List<ServerInfo.SortField> getSearchSortFields() {
        try {
            return isInitialized() ? getClient().getServerInfo().getSearchSortFields() : null;
        } catch (ServerNotInitializedException e) {
            return null;
        }
    }

    /**
     * Initializes sorting options for search.
     *
     * @return true if search fields are defined
     */
    public static boolean initSearchSortFields(Resources r, List<OrderByParam> orderByParams, List<String> sortLabels) {
        final List<ServerInfo.SortField> sortFields = getSearchSortFields();
        if (sortFields != null) {
            // Each field adds an ascending and then a descending entry, keeping both lists
            // parallel: label i describes param i. The lists are appended to, never cleared.
            for (ServerInfo.SortField f : sortFields) {
                orderByParams.add(new OrderByParam(f.field, OrderByParam.Order.asc));
                sortLabels.add(Sort.getLabel(r, f.label, OrderByParam.Order.asc));
                orderByParams.add(new OrderByParam(f.field, OrderByParam.Order.desc));
                sortLabels.add(Sort.getLabel(r, f.label, OrderByParam.Order.desc));
            }
            return true;
        }
        return false;
    }

    /**
     * This method checks whether the OAuth schema is supported on server
     */
    public static boolean isBearerAuthenticationSupported(ConnectionProfile profile) throws IOException, URISyntaxException {
        // Queries the server before any client exists, using the same URI that createClient would
        // build.
        AuthenticationSupport authInfo = new AuthenticationSupport(buildSubsystemUri(profile), ContentApplication.appCtx().getBuildStringForUserAgent());
        return authInfo.getSupportedAuthenticationTypes().contains(AuthenticationType.Bearer);
    }
}
