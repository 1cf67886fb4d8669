/*
 * Connection kinds; OFFLINE is the only one NetworkConnection treats as disconnected.
 */
package com.galreto.nextlimit.core.model

enum class NetworkTransport {
    OFFLINE,
    WIFI,
    CELLULAR,
    ETHERNET,
    OTHER,
}
