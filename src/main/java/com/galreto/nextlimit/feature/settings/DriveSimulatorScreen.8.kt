package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.galreto.nextlimit.core.designsystem.MetricLabel
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.feature.settings.simulator.SimulationOverlayUiState
import kotlin.math.roundToInt

@Composable
private fun MetricSummary(overlay: SimulationOverlayUiState) {
    // Both labels carry weight 1f, so each takes half of the row's width minus the 24 spacing,
    // whatever its text length.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space24),
        verticalAlignment = Alignment.Top,
    ) {
        // The speed is rounded to a whole number before formatting. roundToInt rounds halves up,
        // so 59.5 shows as 60, and it throws on NaN.
        MetricLabel(
            value = stringResource(R.string.drive_simulator_speed_value, overlay.simulatedSpeedKph.roundToInt()),
            label = stringResource(R.string.drive_simulator_simulated_speed),
            modifier = Modifier.weight(1f),
        )
        MetricLabel(
            value = overlay.currentLimitKph.speedLimitOrUnknown(),
            label = stringResource(R.string.drive_simulator_current_limit),
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Label and value split the row evenly, so long text wraps inside its own half instead of crowding
 * the other.
 */
@Composable
private fun OverlayRow(
    label: String,
    value: String,
    emphasize: Boolean = false,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.caption,
        )
        // Emphasize only swaps the color to primary. The style stays the same.
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = if (emphasize) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.End,
            style = NextLimitTypography.status,
        )
    }
}
