/*
 * Delegates every X.509 client and server check to the platform's default trust manager, which is
 * found once when the object is constructed. If the lookup fails or finds none, both check methods
 * throw CertificateException, and getAcceptedIssuers returns an empty array.
 */
package org.ralnerel.mangareader;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Checks certificates against the platform's default trust store
class SSLHelperTrustManager implements X509TrustManager {
    private final X509TrustManager defaultTrustManager;

    public SSLHelperTrustManager() {
        defaultTrustManager = findDefaultTrustManager();
    }

    /**
     * Returns the first X509TrustManager that the factory lists, and returns null when the factory
     * offers none or its setup throws.
     */
    private static X509TrustManager findDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the system's default set of
            // trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException ignored) {
            // no default trust manager available; every certificate is rejected below
        }
        return null;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // With no delegate available, the check fails by throwing, rather than accepting the
        // chain.
        if (defaultTrustManager == null) {
            throw new CertificateException("No default trust manager");
        }
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (defaultTrustManager == null) {
            throw new CertificateException("No default trust manager");
        }
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        if (defaultTrustManager == null) {
            // An empty array keeps callers that iterate over the result from meeting null.
            return new X509Certificate[0];
        }
        return defaultTrustManager.getAcceptedIssuers();
    }
}
