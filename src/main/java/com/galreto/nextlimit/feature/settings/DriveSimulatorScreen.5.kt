package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.galreto.nextlimit.core.designsystem.NextLimitDimensions
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard
import com.galreto.nextlimit.core.designsystem.PrimaryDriveButton
import com.galreto.nextlimit.core.designsystem.SecondaryDriveButton
import com.galreto.nextlimit.feature.settings.simulator.SimulationPlaybackSpeed

// The playback controls card: play or pause and restart buttons, followed by a
// horizontally scrollable row of playback speed chips.
@Composable
private fun PlaybackControls(
    isPlaying: Boolean,
    playbackSpeed: SimulationPlaybackSpeed,
    onPlayPauseClick: () -> Unit,
    onRestartClick: () -> Unit,
    onPlaybackSpeedSelected: (SimulationPlaybackSpeed) -> Unit,
) {
    PremiumCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space16)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12),
            ) {
                // Both buttons take weight 1f and split the row equally. The label follows
                // isPlaying, but either click goes to onPlayPauseClick, so the caller decides
                // whether to play or pause.
                PrimaryDriveButton(
                    text = stringResource(
                        if (isPlaying) {
                            R.string.drive_simulator_pause
                        } else {
                            R.string.drive_simulator_play
                        },
                    ),
                    onClick = onPlayPauseClick,
                    modifier = Modifier.weight(1f),
                )
                SecondaryDriveButton(
                    text = stringResource(R.string.drive_simulator_restart),
                    onClick = onRestartClick,
                    modifier = Modifier.weight(1f),
                )
            }
            Text(
                text = stringResource(R.string.drive_simulator_playback_speed),
                style = NextLimitTypography.caption,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Scrolls sideways so the chips can grow wider than the card without being clipped.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
            ) {
                // Chips follow the enum's declaration order, so adding an entry adds a chip. Only
                // the chip equal to playbackSpeed shows as selected.
                SimulationPlaybackSpeed.entries.forEach { speed ->
                    val isSelected = speed == playbackSpeed
                    // Keyed on the callback and the speed so each chip keeps the same click lambda
                    // across recompositions, and gets a new one only when either key changes.
                    val rowOnSpeedClick = remember(onPlaybackSpeedSelected, speed) {
                        { onPlaybackSpeedSelected(speed) }
                    }
                    // The minimum height keeps each chip at least as tall as the shared touch
                    // target size.
                    FilterChip(
                        selected = isSelected,
                        onClick = rowOnSpeedClick,
                        label = {
                            Text(
                                text = stringResource(
                                    R.string.drive_simulator_playback_multiplier,
                                    speed.multiplier,
                                ),
                            )
                        },
                        modifier = Modifier
                            .heightIn(min = NextLimitDimensions.minimumTouchTarget),
                    )
                }
            }
        }
    }
}
