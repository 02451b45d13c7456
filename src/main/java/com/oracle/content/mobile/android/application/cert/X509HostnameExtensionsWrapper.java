package com.oracle.content.mobile.android.application.cert;

import android.net.http.X509TrustManagerExtensions;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Gives a plain X509TrustManager the host-aware interface. The platform's own managers get the
 * host-aware check and the user-added test through X509TrustManagerExtensions; any other manager
 * gets its plain check, returns the chain as given and reports no user-added certificates.
 */
class X509HostnameExtensionsWrapper implements X509HostnameExtensions {

    private final X509TrustManager m_delegate;
    private final X509TrustManagerExtensions m_extensions;

    X509HostnameExtensionsWrapper(X509TrustManager delegate) {
        m_delegate = delegate;
        X509TrustManagerExtensions extensions;
        try {
            extensions = new X509TrustManagerExtensions(delegate);
        }
        catch (IllegalArgumentException e) {
            // Not a platform trust manager.
            extensions = null;
        }
        m_extensions = extensions;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        m_delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        m_delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return m_delegate.getAcceptedIssuers();
    }

    @Override
    public List<X509Certificate> checkServerTrusted(X509Certificate[] chain, String authType, String host) throws CertificateException {
        if (m_extensions != null) {
            return m_extensions.checkServerTrusted(chain, authType, host);
        }
        m_delegate.checkServerTrusted(chain, authType);
        return Arrays.asList(chain);
    }

    @Override
    public boolean isUserAddedCertificate(X509Certificate cert) {
        return m_extensions != null && m_extensions.isUserAddedCertificate(cert);
    }
}
