/*
 * Extends X509TrustManager with a host-aware server check that returns a certificate list and a
 * test for whether a certificate was user-added.
 */
package com.oracle.content.mobile.android.application.cert;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.X509TrustManager;

public interface X509HostnameExtensions extends X509TrustManager {
    public List<X509Certificate> checkServerTrusted(X509Certificate[] x509Certificates, String s, String s2) throws CertificateException;
    public boolean isUserAddedCertificate(X509Certificate x509Certificate);
}
