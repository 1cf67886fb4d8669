/*
 * Keeps a StateFlow of the current network. The value is seeded from the active network's
 * capabilities at construction and then updated by the default-network callback. Each capability
 * set is reduced to transport, validation and metering, and a network without internet capability
 * reads the same as no network.
 */
package com.galreto.nextlimit.core.data.diagnostics

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.galreto.nextlimit.core.domain.NetworkStatusSource
import com.galreto.nextlimit.core.model.NetworkConnection
import com.galreto.nextlimit.core.model.NetworkTransport
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Follows the default network through ConnectivityManager for the life of the process.
 */
@Singleton
class AndroidNetworkStatusSource @Inject constructor(
    @param:ApplicationContext context: Context,
) : NetworkStatusSource {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Read synchronously before the callback is registered, so collectors have a value at once. A
     * null active network gives the empty connection.
     */
    private val mutableStatus = MutableStateFlow(
        connectivityManager.activeNetwork
            ?.let(connectivityManager::getNetworkCapabilities)
            .toNetworkConnection(),
    )

    override val status: StateFlow<NetworkConnection> = mutableStatus.asStateFlow()

    init {
        // Registered once and never unregistered in this class. The platform reports the current
        // default network's capabilities right after registration.
        connectivityManager.registerDefaultNetworkCallback(
            object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                    mutableStatus.value = capabilities.toNetworkConnection()
                }

                override fun onLost(network: Network) {
                    // On loss, status falls back to the empty NetworkConnection, the same value
                    // used when there is no internet.
                    mutableStatus.value = NetworkConnection()
                }
            },
        )
    }
}

private fun NetworkCapabilities?.toNetworkConnection(): NetworkConnection {
    if (this == null || !hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return NetworkConnection()
    // Checked in this order, so a network with both Wi-Fi and cellular transports reads as WIFI.
    val transport = when {
        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkTransport.WIFI
        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkTransport.CELLULAR
        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkTransport.ETHERNET
        else -> NetworkTransport.OTHER
    }
    return NetworkConnection(
        transport = transport,
        validated = hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
        metered = !hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
    )
}
