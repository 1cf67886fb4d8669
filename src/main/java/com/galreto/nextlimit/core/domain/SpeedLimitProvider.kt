package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.ProviderHealth
import kotlinx.coroutines.flow.StateFlow

interface SpeedLimitProvider {
    val health: StateFlow<ProviderHealth>
}
