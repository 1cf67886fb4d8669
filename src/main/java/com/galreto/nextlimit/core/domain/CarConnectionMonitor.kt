/*
 * Exposes the car connection state as a Flow that observers collect to get updates.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.CarConnectionState

import kotlinx.coroutines.flow.Flow

public interface CarConnectionMonitor {
    public val connectionState: Flow<CarConnectionState>
}
