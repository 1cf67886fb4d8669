package com.galreto.nextlimit.feature.driving

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import kotlinx.coroutines.delay

@Composable
private fun RoadWorkSection(roadWork: UpcomingRoadWorkUiState?) {
    if (roadWork == null) return
    // Without a temporary limit the text falls back to the distance-only string.
    val text = roadWork.temporarySpeedLimitKph?.let { speedLimit ->
        stringResource(
            R.string.driving_road_work_with_limit,
            formattedDistance(roadWork.distanceMeters),
            speedLimit,
        )
    } ?: stringResource(
        R.string.driving_road_work,
        formattedDistance(roadWork.distanceMeters),
    )
    Text(
        text = text,
        style = NextLimitTypography.caption,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(top = NextLimitSpacing.space8),
    )
}

@Composable
private fun upcomingAccessibilityDescription(uiState: DrivingUiState): String {
    // A limit of zero or below counts as unknown.
    val upcomingLimit = uiState.upcomingLimitKph?.takeIf { it > 0 }
    if (upcomingLimit == null) {
        return stringResource(R.string.driving_upcoming_unavailable_accessibility)
    }

    // A negative distance is dropped, so only the limit is announced.
    val distance = uiState.upcomingDistanceMeters?.takeIf { it >= 0 }
    return if (distance == null) {
        stringResource(R.string.driving_upcoming_limit_accessibility, upcomingLimit)
    } else {
        stringResource(R.string.driving_upcoming_accessibility, upcomingLimit, distance)
    }
}

@Composable
private fun upcomingSummary(uiState: DrivingUiState): String {
    val limit = uiState.upcomingLimitKph?.takeIf { it > 0 }
    val distance = uiState.upcomingDistanceMeters?.takeIf { it >= 0 }
    // The kilometre branch must come before the metre branch, since both match once distance is at
    // least 1_000.
    return when {
        // 2_500 m becomes 2.5 km; the division is by a Double so the fraction is kept.
        limit != null && distance != null && distance >= 1_000 -> stringResource(
            R.string.driving_upcoming_summary_kilometers,
            limit,
            distance / 1_000.0,
        )
        limit != null && distance != null -> stringResource(
            R.string.driving_upcoming_summary_meters,
            limit,
            distance,
        )
        limit != null -> stringResource(R.string.driving_upcoming_limit_only, limit)
        else -> "—"
    }
}

@Composable
private fun formattedDistance(distanceMeters: Int): String {
    // Same 1_000 m threshold as the summary: 1_500 m becomes 1.5 km.
    return if (distanceMeters >= 1_000) {
        stringResource(R.string.driving_distance_kilometers, distanceMeters / 1_000.0)
    } else {
        stringResource(R.string.driving_distance_meters, distanceMeters)
    }
}

@Composable
private fun AnnouncementFeedback(announcementId: String?) {
    // Starting from the id present at first composition means an announcement already there when
    // the screen appears is treated as seen and shows no feedback.
    var lastObservedAnnouncementId by remember { mutableStateOf(announcementId) }
    var isVisible by remember { mutableStateOf(false) }
    // Feedback is shown briefly only when a new, non-null announcement id arrives.
    LaunchedEffect(announcementId) {
        val isNewAnnouncement = announcementId != null && announcementId != lastObservedAnnouncementId
        lastObservedAnnouncementId = announcementId
        if (isNewAnnouncement) {
            isVisible = true
            // A new id during this wait cancels and restarts the effect, so each new announcement
            // gets a fresh 1.8 s window; a null id instead hides it.
            delay(1_800)
            isVisible = false
        } else {
            isVisible = false
        }
    }

    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn(animationSpec = tween(durationMillis = 250)),
        exit = fadeOut(animationSpec = tween(durationMillis = 250)),
        label = "Announcement completed feedback",
    ) {
        Surface(
            shape = MaterialTheme.shapes.small,
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = NextLimitSpacing.space16),
        ) {
            Text(
                text = stringResource(R.string.driving_announcement_completed),
                style = NextLimitTypography.compactLabel,
                color = MaterialTheme.colorScheme.primary,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(
                    horizontal = NextLimitSpacing.space16,
                    vertical = NextLimitSpacing.space8,
                ),
            )
        }
    }
}
