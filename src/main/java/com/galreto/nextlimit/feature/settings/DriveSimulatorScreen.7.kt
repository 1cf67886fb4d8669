package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.PremiumCard
import com.galreto.nextlimit.core.designsystem.SectionHeader
import com.galreto.nextlimit.feature.settings.simulator.SimulationOverlayUiState

// Lays out the simulator's overlay panel: the metric summary, upcoming limits,
// candidate, decision, announcement, audio and provider status rows.
@Composable
private fun DecisionOverlay(overlay: SimulationOverlayUiState, voiceStatus: VoiceTestStatus) {
    Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12)) {
        SectionHeader(stringResource(R.string.drive_simulator_overlay))
        PremiumCard(modifier = Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12)) {
                MetricSummary(overlay)
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                OverlayRow(
                    stringResource(R.string.drive_simulator_upcoming_limits),
                    formatUpcomingChanges(overlay.upcomingChanges),
                )
                OverlayRow(
                    stringResource(R.string.drive_simulator_candidate),
                    formatCandidate(overlay.candidateLimitKph, overlay.candidateDistanceMeters),
                )
                OverlayRow(
                    stringResource(R.string.drive_simulator_trigger_distance),
                    overlay.triggerDistanceMeters.distanceOrUnknown(),
                )
                // When no decision has been recorded yet, this row shows the "unknown" text.
                // Unlike the audio row, it always passes true as its third argument.
                OverlayRow(
                    stringResource(R.string.drive_simulator_decision),
                    overlay.lastDecision?.kind?.name ?: stringResource(R.string.drive_simulator_unknown),
                    true,
                )
                // This block adds nothing when lastDecision is null, so the number of rows in the
                // card can change from one frame to the next.
                overlay.lastDecision?.let { decision ->
                    // Only show the detail row when the decision carries a non-blank reason.
                    decision.reason.takeIf { it.isNotBlank() }?.let { reason ->
                        OverlayRow(
                            stringResource(R.string.drive_simulator_decision_detail),
                            stringResource(
                                R.string.drive_simulator_decision_detail_value,
                                decision.kind.name,
                                reason,
                            ),
                        )
                    }
                }
                // A missing announcement shows "none" rather than "unknown", which keeps "nothing
                // spoken yet" apart from "no decision yet".
                OverlayRow(
                    stringResource(R.string.drive_simulator_last_spoken),
                    overlay.lastSpokenAnnouncement ?: stringResource(R.string.drive_simulator_none),
                )
                // The audio row reads the voiceStatus argument rather than the overlay state, so
                // it follows the caller's voice status. Its third argument is true only while the
                // status is SPEAKING.
                OverlayRow(
                    stringResource(R.string.drive_simulator_audio_status),
                    voiceStatus.name,
                    voiceStatus == VoiceTestStatus.SPEAKING,
                )
                OverlayRow(
                    stringResource(R.string.drive_simulator_cooldown),
                    cooldownText(overlay.cooldownRemainingMs),
                )
                OverlayRow(
                    stringResource(R.string.drive_simulator_provider_confidence),
                    confidenceText(overlay.providerConfidence),
                )
                // Enum names are shown as they are, not through string resources, so these values
                // are not translated.
                OverlayRow(
                    stringResource(R.string.drive_simulator_location_quality),
                    overlay.locationQuality.name,
                )
                OverlayRow(
                    stringResource(R.string.drive_simulator_provider_health),
                    overlay.providerHealth.name,
                )
            }
        }
    }
}
