/*
 * Exposes the car connection as a flow. Every collection creates its own gateway, forwards the
 * gateway's states and stops the gateway when the collector cancels.
 */
package com.galreto.nextlimit.core.data.car

import com.galreto.nextlimit.core.domain.CarConnectionMonitor
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.model.CarConnectionState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn

/**
 * Each collector gets its own gateway, observed on the main dispatcher while it collects.
 */
@Singleton
class AndroidCarConnectionMonitor @Inject constructor(
    private val gatewayFactory: CarConnectionGatewayFactory,
    private val dispatchers: DispatcherProvider,
) : CarConnectionMonitor {
    /**
     * flowOn(main) runs gateway creation, observe and the awaitClose cleanup on the main thread.
     * conflate keeps only the newest state for a slow collector. distinctUntilChanged drops
     * repeats, so CONNECTED, CONNECTED, DISCONNECTED arrives as CONNECTED, DISCONNECTED.
     */
    override val connectionState: Flow<CarConnectionState> =
        callbackFlow {
            val gateway = gatewayFactory.create()
            gateway.observe { state -> trySend(state) }
            awaitClose { gateway.stopObserving() }
        }
            .flowOn(dispatchers.main)
            .conflate()
            .distinctUntilChanged()
}
