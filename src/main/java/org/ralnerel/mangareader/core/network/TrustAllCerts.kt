package org.ralnerel.mangareader.core.network

import java.security.cert.X509Certificate

import javax.net.ssl.X509TrustManager

class TrustAllCerts : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        // No need to implement.
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        // No need to implement.
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }
}
