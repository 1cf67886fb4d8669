package com.galreto.nextlimit.feature.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.galreto.nextlimit.feature.settings.simulator.SimulationUpcomingChange
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

@Composable
private fun formatUpcomingChanges(changes: List<SimulationUpcomingChange>): String {
    // An empty list shows "none" rather than an empty string.
    if (changes.isEmpty()) return stringResource(R.string.drive_simulator_none)
    return changes.joinToString(stringResource(R.string.drive_simulator_changes_separator)) { change ->
        formatCandidate(
            limitKph = change.targetLimitKph,
            distanceMeters = change.distanceMeters,
        )
    }
}

@Composable
private fun formatCandidate(limitKph: Int?, distanceMeters: Double?): String {
    // Shows "none" only when both parts are null; if only one is null, that part shows "unknown".
    if (limitKph == null && distanceMeters == null) return stringResource(R.string.drive_simulator_none)
    val speed = limitKph?.toString() ?: stringResource(R.string.drive_simulator_unknown)
    val distance = distanceMeters?.let {
        stringResource(R.string.drive_simulator_distance_value, it.roundToInt())
    } ?: stringResource(R.string.drive_simulator_unknown)
    return stringResource(R.string.drive_simulator_change_value, speed, distance)
}

@Composable
private fun distanceOrUnknown(distanceMeters: Double?): String =
    distanceMeters?.let {
        stringResource(R.string.drive_simulator_distance_value, it.roundToInt())
    } ?: stringResource(R.string.drive_simulator_unknown)

@Composable
private fun speedLimitOrUnknown(speedLimitKph: Int?): String =
    speedLimitKph?.let {
        stringResource(R.string.drive_simulator_speed_value, it)
    } ?: stringResource(R.string.drive_simulator_unknown)

@Composable
private fun confidenceText(confidence: Double?): String =
    confidence?.let {
        // Out-of-range values are clamped before scaling, so 0.876 shows 88 and 1.3 shows 100.
        stringResource(R.string.drive_simulator_confidence_value, (it.coerceIn(0.0, 1.0) * 100).roundToInt())
    } ?: stringResource(R.string.drive_simulator_unknown)

@Composable
private fun cooldownText(cooldownRemainingMs: Long): String =
    if (cooldownRemainingMs > 0L) {
        stringResource(
            R.string.drive_simulator_cooldown_value,
            cooldownRemainingMs / 1_000.0,
        )
    } else {
        stringResource(R.string.drive_simulator_inactive)
    }

/**
 * Negative elapsed time is clamped to zero; minutes are never wrapped into hours, so 125000 ms
 * gives "2:05" and 3600000 ms gives "60:00".
 */
private fun formatElapsedTime(elapsedMs: Long): String {
    val totalSeconds = elapsedMs.coerceAtLeast(0L) / 1_000L
    return "${totalSeconds / 60}:${(totalSeconds % 60).toString().padStart(2, '0')}"
}
