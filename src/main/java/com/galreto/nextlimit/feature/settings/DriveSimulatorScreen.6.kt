package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard
import kotlin.math.roundToLong

/**
 * Shows elapsed and total time with a slider that reports scrub positions in milliseconds.
 */
@Composable
private fun TimelineControl(
    elapsedMs: Long,
    durationMs: Long,
    onScrub: (Long) -> Unit,
) {
    // A zero duration would divide into NaN or infinity, so it shows as empty. Clamping covers
    // elapsed running past the end: 90 s of 60 s gives 1.5, shown as 1.
    val progress = if (durationMs > 0L) {
        (elapsedMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
    } else {
        0f
    }
    val timelineDescription = stringResource(R.string.drive_simulator_timeline)
    val timelineValue = stringResource(
        R.string.drive_simulator_timeline_value,
        formatElapsedTime(elapsedMs),
        formatElapsedTime(durationMs),
    )
    PremiumCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = timelineDescription,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = NextLimitTypography.status,
                )
                Text(
                    text = timelineValue,
                    color = MaterialTheme.colorScheme.primary,
                    style = NextLimitTypography.caption,
                )
            }
            // Maps the slider fraction back to milliseconds, e.g. 0.25 of 120000 ms scrubs to
            // 30000 ms. It is keyed on both inputs so a new duration or callback is never read
            // stale.
            val scrub = remember(onScrub, durationMs) {
                { value: Float -> onScrub((value.toDouble() * durationMs).roundToLong()) }
            }
            // Screen readers announce the formatted times rather than the raw 0..1 fraction. The
            // lambda is rebuilt only when either string changes.
            val timelineSemantics = remember<SemanticsPropertyReceiver.() -> Unit>(timelineDescription, timelineValue) {
                {
                    contentDescription = timelineDescription
                    stateDescription = timelineValue
                }
            }
            // Disabled while the duration is zero, when there is nothing to scrub through.
            Slider(
                value = progress,
                onValueChange = scrub,
                enabled = durationMs > 0L,
                valueRange = 0f..1f,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics(properties = timelineSemantics),
            )
        }
    }
}
