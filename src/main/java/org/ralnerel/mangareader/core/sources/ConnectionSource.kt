/*
 * Reports whether the device has a usable network, using the system ConnectivityManager reached
 * through the given context. On Android M and later, the active network's capabilities decide the
 * answer. On older versions, the active NetworkInfo is checked through getNetworkInfo.
 */
package org.ralnerel.mangareader.core.sources

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build

import timber.log.Timber

class ConnectionSource(val context: Context) {

    /**
     * Returns null when the service lookup or the cast throws, and logs the error instead of
     * passing it on.
     */
    fun getNetworkInfo(): NetworkInfo? {
        return try {
            (context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .activeNetworkInfo
        } catch (e: Exception) {
            Timber.tag("ConnectionSource").e(e)
            null
        }
    }

    fun isConnectionAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        var result = false
        connectivityManager?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // With no active network or no capabilities, result stays false; transports other
                // than Wi-Fi, cellular or VPN also count as unavailable.
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.apply {
                    result = when {
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
                        else -> false
                    }
                }
            } else {
                val networkInfo = getNetworkInfo()
                result =  networkInfo != null && networkInfo.isConnected == true
            }
        }
        return result
    }
}
