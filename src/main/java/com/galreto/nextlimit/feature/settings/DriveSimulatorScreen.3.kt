package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.galreto.nextlimit.core.designsystem.NextLimitDimensions
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.SectionHeader
import com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorUiState
import com.galreto.nextlimit.feature.settings.simulator.SimulationScenarioId

// Scenario selector: a header, and a button that shows the chosen scenario and opens a
// dropdown listing all scenarios.
@Composable
private fun ScenarioSelector(
    uiState: DriveSimulatorUiState,
    onScenarioSelected: (SimulationScenarioId) -> Unit,
) {
    // Null when selectedScenarioId matches no entry, including an empty list; the button then
    // shows the "choose scenario" text instead of a title.
    val selectedScenario = uiState.scenarios.firstOrNull { scenario ->
        scenario.id == uiState.selectedScenarioId
    }
    // rememberSaveable keeps the menu's open state across configuration changes such as rotation.
    var expanded by rememberSaveable { mutableStateOf(false) }
    Column(
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
        horizontalAlignment = Alignment.Start,
    ) {
        SectionHeader(stringResource(R.string.drive_simulator_scenario))
        // The Box shares its bounds with the button, so the DropdownMenu is placed from the
        // button's top-start corner.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            OutlinedButton(
                onClick = { expanded = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = NextLimitDimensions.buttonHeight),
                shape = MaterialTheme.shapes.medium,
            ) {
                Text(
                    text = selectedScenario?.title
                        ?: stringResource(R.string.drive_simulator_choose_scenario),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start,
                    style = NextLimitTypography.status,
                )
            }
            // Tapping outside or pressing back closes the menu without changing the selection.
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
            ) {
                uiState.scenarios.forEach { scenario ->
                    DropdownMenuItem(
                        text = { Text(scenario.title) },
                        onClick = {
                            onScenarioSelected(scenario.id)
                            expanded = false
                        },
                    )
                }
            }
        }
    }
}
