package com.galreto.nextlimit.feature.settings

import androidx.compose.runtime.MutableState
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulationScenario

// Helpers for the scenario selector: reading and setting the expanded flag, and
// the click handler that collapses the menu and reports the chosen scenario.

private fun isExpanded(expanded: MutableState<Boolean>): Boolean {
    return expanded.value
}

private fun setExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}

/**
 * Closes the menu before reporting the choice, so the callback runs with it already collapsed and
 * receives only the scenario's id.
 */
private fun onScenarioItemClick(
    onScenarioSelected: (String) -> Unit,
    scenario: DriveSimulationScenario,
    expanded: MutableState<Boolean>
) {
    setExpanded(expanded, false)
    onScenarioSelected(scenario.id)
}
