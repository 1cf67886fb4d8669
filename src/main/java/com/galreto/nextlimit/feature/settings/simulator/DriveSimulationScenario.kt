/*
 * Bundles a scenario's id, title and frames; the duration is the last frame's time, or 0 without
 * frames.
 */
package com.galreto.nextlimit.feature.settings.simulator

/**
 * A scripted trip: frames in elapsed order, the last one marking the end.
 */
public data class DriveSimulationScenario(
    val id: SimulationScenarioId,
    val title: String,
    val frames: List<SimulationFrame>,
) {
    val durationMs: Long
        get() = frames.lastOrNull()?.elapsedMs ?: 0L
}
