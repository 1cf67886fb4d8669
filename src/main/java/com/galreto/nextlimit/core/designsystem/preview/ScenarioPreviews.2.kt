package com.galreto.nextlimit.core.designsystem.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTheme
import com.galreto.nextlimit.core.designsystem.NextLimitTypography

/**
 * Compose preview colours are ARGB Longs, so the leading FF makes this background fully opaque.
 */
private const val PREVIEW_BACKGROUND = 0xFF090C10
/**
 * These sizes must stay compile-time constants because annotation arguments cannot take runtime
 * values. Every scenario uses the same 390 by 844 dp frame so the previews can be compared
 * directly.
 */
private const val SCREEN_WIDTH = 390
private const val SCREEN_HEIGHT = 844

@Preview(showBackground = true, backgroundColor = PREVIEW_BACKGROUND, widthDp = SCREEN_WIDTH, heightDp = SCREEN_HEIGHT)
@Composable
private fun DashboardIdlePreview() {
    ScenarioPreviewFrame {
        ProductHeader(
            title = "Next Limit",
            subtitle = "Drive with official limit awareness"
        )
        NextLimitCard {
            Text(
                text = "Start driving to monitor the current limit",
                color = MaterialTheme.colorScheme.onSurface,
                style = NextLimitTypography.roadName
            )
        }
        EmptyState(
            icon = NextLimitIcons.Map,
            title = "No recent trips"
        )
    }
}

@Preview(showBackground = true, backgroundColor = PREVIEW_BACKGROUND, widthDp = SCREEN_WIDTH, heightDp = SCREEN_HEIGHT)
@Composable
private fun DashboardActivePreview() {
    ScenarioPreviewFrame {
        ProductHeader(
            title = "Next Limit",
            subtitle = "Session active"
        )
        PresetSelector(
            presets = PresetUiModel.defaults,
            selectedId = "balanced",
            onSelect = {}
        )
        DashboardMetricCards(
            tripDuration = "14:32",
            driving = "08:11",
            alerts = "6",
            accuracy = "±4 m"
        )
    }
}

@Preview(showBackground = true, backgroundColor = PREVIEW_BACKGROUND, widthDp = SCREEN_WIDTH, heightDp = SCREEN_HEIGHT)
@Composable
private fun DrivingScreenPreview() {
    ScenarioPreviewFrame {
        SpeedChangeBanner(
            fromSpeed = 90,
            toSpeed = 70
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            CurrentLimitSign(
                official = OfficialLimitUiModel(
                    speedKmh = 70,
                    source = "OSM",
                    confidence = 0.85f,
                    roadName = "Elmahi Rd",
                    confirmedAt = "Now"
                ),
                manualOverride = null
            )
            SpeedometerPanel(
                currentSpeed = 68,
                confirmedSpeed = 70,
                accuracy = "± 5 m",
                reacquiring = false,
                modifier = Modifier.align(Alignment.BottomEnd)
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = PREVIEW_BACKGROUND, widthDp = SCREEN_WIDTH, heightDp = SCREEN_HEIGHT)
@Composable
private fun SpeedChangeApproachingPreview() {
    ScenarioPreviewFrame {
        ProductHeader(
            title = "Next Limit",
            subtitle = "New official limit ahead"
        )
        NextLimitCard {
            SpeedSign(
                speed = "70",
                caption = "Current"
            )
            SpeedSign(
                speed = "90",
                caption = "New"
            )
        }
    }
}

@Composable
private fun ScenarioPreviewFrame(content: @Composable ColumnScope.() -> Unit) {
    // The dark theme is forced so the Surface colours agree with the dark background set in each
    // Preview annotation.
    NextLimitTheme(darkTheme = true) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(NextLimitSpacing.space24),
                verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space20)
            ) {
                content()
            }
        }
    }
}

@Composable
private fun ProductHeader(title: String, subtitle: String) {
    // The 4 dp gap keeps the subtitle visually tied to the title, tighter than the 20 dp used
    // between frame sections.
    Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space4)) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onBackground,
            style = NextLimitTypography.roadName
        )
        Text(
            text = subtitle,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.caption
        )
    }
}
