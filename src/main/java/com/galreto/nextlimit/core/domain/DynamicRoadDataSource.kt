/*
 * Exposes the dynamic road data bundle as a StateFlow, and supplies a fallback whose flow holds
 * the empty bundle and never changes.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.DynamicRoadDataBundle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The dynamic road data (temporary limits, road works, community reports) currently in force.
 */
interface DynamicRoadDataSource {
    val current: StateFlow<DynamicRoadDataBundle>
}

/**
 * Used when no dynamic data is wired in: always the empty bundle.
 */
object EmptyDynamicRoadDataSource : DynamicRoadDataSource {
    override val current: StateFlow<DynamicRoadDataBundle> =
        MutableStateFlow(DynamicRoadDataBundle.EMPTY).asStateFlow()
}
