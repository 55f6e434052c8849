/*
 * Wraps the platform's default X509TrustManager, taken from a TrustManagerFactory initialised with
 * a null KeyStore. Each check and the accepted-issuer list are passed straight to it. If the
 * factory offers no X509TrustManager, first() throws and construction fails.
 */
package org.ralnerel.mangareader.core.network

import java.security.KeyStore
import java.security.cert.X509Certificate

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class SystemTrustManager : X509TrustManager {
    // The system's trust store decides, as for any other client.
    private val system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(null as KeyStore?) }.trustManagers.filterIsInstance<X509TrustManager>().first()

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        system.checkClientTrusted(chain, authType)
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        system.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return system.acceptedIssuers
    }
}
