/*
 * Renders the speed limit sign in the IDE's Compose previews for limits 30, 50, 70, 80, 90, 110
 * and 130 and for a missing limit. Each annotated preview only passes its limit to one shared
 * helper, which wraps the sign in the dark theme, a full-size surface and a centered box, so a
 * change to that framing reaches every preview at once.
 */
package com.galreto.nextlimit.core.designsystem.preview

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.galreto.nextlimit.core.designsystem.NextLimitTheme
import com.galreto.nextlimit.core.designsystem.SpeedLimitSign
import com.galreto.nextlimit.core.designsystem.SpeedLimitSignState

/**
 * ARGB color given as backgroundColor to every preview; showBackground = true on each annotation
 * is what makes it drawn.
 */
private const val PREVIEW_BACKGROUND = 0xFF090C10

@Preview(name = "SpeedLimitSign 30", showBackground = true, backgroundColor = PREVIEW_BACKGROUND)
@Composable
private fun SpeedLimit30Preview() {
    SpeedLimitPreview(limitKph = 30)
}

@Preview(name = "SpeedLimitSign 50", showBackground = true, backgroundColor = PREVIEW_BACKGROUND)
@Composable
private fun SpeedLimit50Preview() {
    SpeedLimitPreview(limitKph = 50)
}

@Preview(name = "SpeedLimitSign 70", showBackground = true, backgroundColor = PREVIEW_BACKGROUND)
@Composable
private fun SpeedLimit70Preview() {
    SpeedLimitPreview(limitKph = 70)
}

@Preview(name = "SpeedLimitSign 80", showBackground = true, backgroundColor = PREVIEW_BACKGROUND)
@Composable
private fun SpeedLimit80Preview() {
    SpeedLimitPreview(limitKph = 80)
}

@Preview(name = "SpeedLimitSign 90", showBackground = true, backgroundColor = PREVIEW_BACKGROUND)
@Composable
private fun SpeedLimit90Preview() {
    SpeedLimitPreview(limitKph = 90)
}

@Preview(name = "SpeedLimitSign 110", showBackground = true, backgroundColor = PREVIEW_BACKGROUND)
@Composable
private fun SpeedLimit110Preview() {
    SpeedLimitPreview(limitKph = 110)
}

@Preview(name = "SpeedLimitSign 130", showBackground = true, backgroundColor = PREVIEW_BACKGROUND)
@Composable
private fun SpeedLimit130Preview() {
    SpeedLimitPreview(limitKph = 130)
}

@Preview(name = "SpeedLimitSign unknown", showBackground = true, backgroundColor = PREVIEW_BACKGROUND)
@Composable
private fun SpeedLimitUnknownPreview() {
    // A null limit is the one case that drives the helper into the UNKNOWN state.
    SpeedLimitPreview(limitKph = null)
}

@Composable
private fun SpeedLimitPreview(limitKph: Int?) {
    // darkTheme = true pins the dark color scheme whatever the IDE or system setting, so the
    // surface takes the dark background color.
    NextLimitTheme(darkTheme = true) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The state comes from the limit alone: null gives UNKNOWN and any number, for
                // example 50, gives CURRENT. The size is fixed at 140 dp.
                SpeedLimitSign(
                    speedKph = limitKph,
                    diameter = 140.dp,
                    state = if (limitKph == null) SpeedLimitSignState.UNKNOWN else SpeedLimitSignState.CURRENT
                )
            }
        }
    }
}
