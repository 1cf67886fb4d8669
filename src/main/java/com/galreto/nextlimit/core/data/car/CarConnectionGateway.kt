/*
 * Contract through which the connection monitor listens for car connection state.
 */
package com.galreto.nextlimit.core.data.car

import com.galreto.nextlimit.core.model.CarConnectionState

/**
 * observe delivers the current state, then each change, until stopObserving.
 */
interface CarConnectionGateway {
    fun observe(onStateChange: (CarConnectionState) -> Unit)

    fun stopObserving()
}
