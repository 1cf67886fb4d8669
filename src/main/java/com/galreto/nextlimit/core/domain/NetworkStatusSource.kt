/*
 * Exposes the network connection as a StateFlow, so a latest status is always readable.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.NetworkConnection
import kotlinx.coroutines.flow.StateFlow

interface NetworkStatusSource {
    val status: StateFlow<NetworkConnection>
}
