/*
 * Network snapshot that defaults to offline.
 */
package com.galreto.nextlimit.core.model

data class NetworkConnection(
    val transport: NetworkTransport = NetworkTransport.OFFLINE,
    val validated: Boolean = false,
    val metered: Boolean = false,
) {
    /**
     * Depends only on transport, so an unvalidated WIFI link still counts.
     */
    val connected: Boolean get() = transport != NetworkTransport.OFFLINE
}
