package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.DrivingAssistState
import com.galreto.nextlimit.core.model.MapMatchCandidateDiagnostics
import kotlinx.coroutines.flow.StateFlow

/**
 * What the diagnostics screen reads from the speed-limit provider: its latest state and the
 * map-matching candidates weighed for it.
 */
interface SpeedLimitDiagnosticsSource {
    val state: StateFlow<DrivingAssistState?>
    val candidates: StateFlow<List<MapMatchCandidateDiagnostics>>
}
