/*
 * Composite X509 trust manager that collects the platform's default trust managers and asks each
 * of them in turn for every certificate check. m_matchAllCerts decides whether every manager must
 * accept or whether one acceptance is enough. setHost stores a host name that the two-argument
 * server check then forwards to the host-aware form of every manager. The static init installs the
 * default HttpsURLConnection socket factory, and static helpers can install an accept-all manager
 * and host verifier, gated on isCertificateValidationDisabled.
 */
package com.oracle.content.mobile.android.application.cert;

import com.oracle.mobile.android.log.LogUtil;
import com.squareup.okhttp.OkHttpClient;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ContentTrustManager implements X509HostnameExtensions {
    /**
     * Protocol requested from SSLContext.getInstance when disableAllCertChecks builds its context.
     */
    static String SSL_PROTOCOL = "TLSv1.2";

    private static String TAG = "[login][cert]";

    static private final Logger s_logger = LogUtil.getLogger(ContentTrustManager.class);

    static void log(String msg) {
        s_logger.info(TAG + msg);
    }

    // Trust manager that accepts every certificate
    static private X509TrustManager trustAll = new X509TrustManager() {

        private final X509Certificate[] noCerts = new X509Certificate[0];

        public X509Certificate[] getAcceptedIssuers() {
            return noCerts;
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType) {
            log("checkClientTrusted skipped...");
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType) {
            log("checkServerTrusted skipped...");
        }

    };

    static private X509TrustManager[] trustAllCerts = new X509TrustManager[]{trustAll};

    /**
     * Accepts every host name without comparing it to the certificate.
     */
    private static HostnameVerifier allHostsValid = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            log("verify hostname skipped...");
            return true;
        }
    };

    /**
     * Returns false, and every step that installs the accept-all manager or verifier, as well as
     * the early true in isUserAddedCertificate, is gated on this value.
     */
    private static boolean isCertificateValidationDisabled() {
        return false;
    }

    /**
     * With a null client the accept-all context becomes the JVM-wide default for
     * HttpsURLConnection and affects every later connection; the verifier is installed outside the
     * try, so it is set even if building the context throws.
     */
    private static void disableAllCertChecks(OkHttpClient client) {
        log("**** DISABLING ALL CERTIFCATE CHECKS **** : " + ((client == null) ? "HttpUrlConnection" : "okhttp"));

        SSLContext context = null;
        try {
            context = SSLContext.getInstance(SSL_PROTOCOL);
            context.init(null, trustAllCerts, new SecureRandom());
            if (client == null) {
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            }
        } catch (Exception e) {
            log("Exception disabling cert checks:" + e);
        }

        if (client == null) {
            // this disables host name checks too
            HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
        }
    }

    /**
     * Each entry exposes the host-aware checks, so plain managers are wrapped on the way in by
     * add; checks run in insertion order.
     */
    private ArrayList<X509HostnameExtensions> m_trustManagers = new ArrayList<>();
    /**
     * True means any single rejection fails the check; false means one acceptance is enough. The
     * field is only set here.
     */
    private boolean m_matchAllCerts = true;

    /**
     * A null KeyStore makes the factory use the platform's default trust store; if that fails, the
     * exception is logged and the list stays empty.
     */
    ContentTrustManager () {
        log("create ContentTrustManager");
        try {
            TrustManagerFactory trustMgrFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustMgrFactory.init((KeyStore) null);

            addAllTrustManagers(trustMgrFactory.getTrustManagers());
        }
        catch (Exception e) {
            e.printStackTrace();
            log("Trust manager creation failed:" + e);
        }
    }

    public static void addTrustManager() {
        if (isCertificateValidationDisabled()) {
            disableAllCertChecks(null);
        }
    }

    /**
     * Set through setHost; when non-null, the two-argument checkServerTrusted switches to the
     * host-aware three-argument call on every manager.
     */
    private String m_host;

    public static void init() {
        log("trust manager init");
        try {
            // Any exception while building or installing the socket factory is caught and logged,
            // so init itself never throws.
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContextHelper.getSSLContext().getSocketFactory());
        }
        catch (Exception e) {
            log("Exceptoin:" + e);
        }

        if (isCertificateValidationDisabled()) {
            disableAllCertChecks(null);
        }
    }

    /**
     * Managers already implementing X509HostnameExtensions are stored as they are; all others go
     * through X509HostnameExtensionsWrapper so the list holds one type.
     */
    public void add(X509TrustManager x) {
        if (x instanceof X509HostnameExtensions) {
            m_trustManagers.add((X509HostnameExtensions)x);
        }
        else {
            m_trustManagers.add(new X509HostnameExtensionsWrapper(x));
        }
    }

    public void addAll(X509TrustManager[] arrayOfMgrs) {
        for (X509TrustManager mgr : arrayOfMgrs) {
            add(mgr);
        }
    }

    public void setHost(String host) {
        m_host = host;
    }

    public void addAllTrustManagers(TrustManager[] arrayOfManagers) {
        log("addAllTrustManagers");
        // Entries that are not X509TrustManager instances are skipped.
        for (TrustManager mgr : arrayOfManagers ) {
            log ("mgr: " + mgr.toString());
            if (mgr instanceof X509TrustManager) {
                add((X509TrustManager)mgr);
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        log("getAcceptedIssuers");
        // The set merges issuers shared by several managers into one entry, and the returned array
        // has no defined order; an empty manager list gives an empty array.
        HashSet<X509Certificate> result = new HashSet<>();
        for (X509TrustManager mgr : m_trustManagers) {
            X509Certificate[] tmp = mgr.getAcceptedIssuers();
            for (X509Certificate x : tmp) {
                result.add(x);
            }
        }
        return result.toArray(new X509Certificate[result.size()]);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        log("checkClientTrusted");
        CertificateException lastException = null;
        // In match-all mode the first rejection is rethrown at once, so all managers must accept;
        // in match-any mode the first acceptance returns. For example, with A rejecting and B
        // accepting, match-any returns after B.
        for (X509TrustManager mgr : m_trustManagers) {
            try {
                mgr.checkClientTrusted(chain, authType);
                if (! m_matchAllCerts) {
                    // first match wins
                    return;
                }
            }
            catch (CertificateException e) {
                // current mgr not match, exception is recorded and ignore or throw immediately
                lastException = e;
                if (m_matchAllCerts) {
                    log("thorowing exception m_matchAllCerts!" + e);
                    throw e;
                }
            }
        }
        // Only a match-any run where no manager accepted reaches here with a recorded exception,
        // and the rejection from the last manager is thrown; an empty list throws nothing.
        if (lastException != null) {
            // certs not found match, throw recorded exception
            log("thorowing exception first:" + lastException);
            throw lastException;
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        log("checkServerTrusted");
        CertificateException lastException = null;
        boolean foundGood = false;
        log("server checks...");

        for (X509HostnameExtensions mgr : m_trustManagers) {
            try {
                // Without a stored host the plain check is used; with one, each manager also gets
                // the host name.
                if (m_host == null) {
                    mgr.checkServerTrusted(chain, authType);
                }
                else {
                    mgr.checkServerTrusted(chain, authType, m_host);
                }

                foundGood = true;
            }
            catch (CertificateException e) {
                // current mgr not match, exception is recorded and ignore or throw immediately
                lastException = e;
                if (m_matchAllCerts) {
                    log("thorowing exception m_matchAllCerts!" + e);
                    throw e;
                }
            }
        }
        // In match-any mode, for example with A rejecting and B accepting, foundGood is true and
        // nothing is thrown; in match-all mode any rejection has already been thrown in the loop.
        if (!m_matchAllCerts && !foundGood && (lastException != null)) {
            // certs not found match, throw recorded exception
            log("thorowing exception first:" + lastException);
            throw lastException;
        }
    }

    @Override
    public List<X509Certificate> checkServerTrusted(X509Certificate[] chain, String authType, String host) throws CertificateException {
        log("checkServerTrusted with hostName:" + host);
        CertificateException lastException = null;
        boolean foundGood = false;
        // Overwritten on each acceptance, so the caller gets the list from the last accepting
        // manager, or null when the list is empty.
        List<X509Certificate> result = null;
        for (X509HostnameExtensions mgr : m_trustManagers) {
            try {
                result = mgr.checkServerTrusted(chain, authType, host);
                foundGood = true;
            }
            catch (CertificateException e) {
                // current mgr not match, exception is recorded and ignore or throw immediately
                lastException = e;
                if (m_matchAllCerts) {
                    log("thorowing exception m_matchAllCerts!" + e);
                    throw e;
                }
            }
        }
        if (!m_matchAllCerts && !foundGood && (lastException != null)) {
            // certs not found match, throw recorded exception
            log("thorowing exception first:" + lastException);
            throw lastException;
        }

        return result;
    }

    @Override
    public boolean isUserAddedCertificate(X509Certificate cert) {
        if (isCertificateValidationDisabled()) {
            return true;
        }
        // The starting value is true only in match-all mode with at least one manager, then each
        // answer is ANDed in; in match-any mode it starts false and answers are ORed. For example,
        // answers true and false give false and true respectively, and an empty list gives false.
        boolean isUserAdded = m_matchAllCerts && !m_trustManagers.isEmpty();
        for (X509HostnameExtensions mgr : m_trustManagers) {
            boolean tmp =         mgr.isUserAddedCertificate(cert);
            if (m_matchAllCerts) {
                isUserAdded = isUserAdded && tmp;
            }
            else {
                isUserAdded = isUserAdded || tmp;
            }
        }
        log("isUserAddedCert=" + isUserAdded);
        return isUserAdded;
    }
}
