/*
 * Pairs a decision kind with a text reason.
 */
package com.galreto.nextlimit.feature.settings.simulator

data class SimulationDecisionUiState(
    val kind: SimulationDecisionKind,
    val reason: String
)
