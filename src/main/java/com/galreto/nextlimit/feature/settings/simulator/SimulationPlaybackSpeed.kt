/*
 * Lists the fixed rates a debug trip can play back at, each carrying its integer multiplier.
 */
package com.galreto.nextlimit.feature.settings.simulator

/** Preset synthetic-trip playback speeds. */
public enum class SimulationPlaybackSpeed(public val multiplier: Int) {
    X1(multiplier = 1),
    X2(multiplier = 2),
    X5(multiplier = 5),
    X10(multiplier = 10),
}
