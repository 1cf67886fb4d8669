/*
 * Exposes the provider's diagnostic data as three separate StateFlows that a screen collects side
 * by side.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.DrivingAssistState
import com.galreto.nextlimit.core.model.HorizonDiagnostics
import com.galreto.nextlimit.core.model.MapMatchCandidateDiagnostics
import kotlinx.coroutines.flow.StateFlow

/**
 * What the diagnostics screen reads from the speed-limit provider: its latest state, the
 * map-matching candidates weighed for it and what its horizon analyzed (null off the road graph).
 */
interface SpeedLimitDiagnosticsSource {
    val state: StateFlow<DrivingAssistState?>
    val candidates: StateFlow<List<MapMatchCandidateDiagnostics>>
    /**
     * Null is a normal value here, so readers must render the off-graph case.
     */
    val horizon: StateFlow<HorizonDiagnostics?>
}
