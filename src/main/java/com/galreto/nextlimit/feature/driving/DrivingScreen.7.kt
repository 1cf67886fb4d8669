package com.galreto.nextlimit.feature.driving

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.SpeedLimitSign
import com.galreto.nextlimit.core.designsystem.SpeedLimitSignState

// The current speed limit section: shows the limit sign, an estimate note and the road name.
@Composable
private fun CurrentLimitSection(
    currentLimitKph: Int?,
    isEstimated: Boolean,
    isLastKnown: Boolean,
    isSearchingRoute: Boolean,
    roadName: String?,
    showRoad: Boolean,
    signSize: Dp,
) {
    // A zero or negative limit counts as no limit, the same as null.
    val knownLimit = currentLimitKph?.takeIf { it > 0 }
    val searchingLabel = stringResource(R.string.driving_searching_route)
    // Searching applies only while no limit is known, so a known limit keeps showing the sign even
    // during a route search.
    val displayState =
        CurrentLimitDisplayState(
            limitKph = knownLimit,
            isSearching = knownLimit == null && isSearchingRoute,
        )
    // Both directions fade fully and scale from 96% over 300 ms, crossfading the old and new
    // states.
    AnimatedContent(
        targetState = displayState,
        transitionSpec = {
            fadeIn(animationSpec = tween(300), initialAlpha = 0f) +
                scaleIn(animationSpec = tween(300), initialScale = 0.96f) togetherWith
                fadeOut(animationSpec = tween(300), targetAlpha = 0f) +
                scaleOut(animationSpec = tween(300), targetScale = 0.96f)
        },
        label = "Current speed limit",
    ) { state ->
        if (state.isSearching) {
            // Keyed on the label so the semantics lambda is rebuilt only when the localized text
            // changes.
            val searchDescription = remember(searchingLabel) {
                { properties: SemanticsPropertyReceiver ->
                    properties.contentDescription = searchingLabel
                }
            }
            // The spinner box takes the sign's size so swapping between spinner and sign keeps the
            // layout from shifting.
            Box(
                modifier = Modifier
                    .size(signSize)
                    .clearAndSetSemantics(searchDescription),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(modifier = Modifier.size(56.dp))
            }
        } else {
            SpeedLimitSign(
                limitKph = state.limitKph,
                size = signSize,
                state = if (state.limitKph == null) {
                    SpeedLimitSignState.UNKNOWN
                } else {
                    SpeedLimitSignState.CURRENT
                },
            )
        }
    }
    // Order matters: searching is checked before unavailable, and the last-known text is reached
    // only when a positive limit exists, so a missing limit never reads as last known.
    val statusText = when {
        knownLimit == null && isSearchingRoute -> searchingLabel
        knownLimit == null -> stringResource(R.string.driving_limit_unavailable)
        isLastKnown -> stringResource(R.string.driving_last_known_limit)
        else -> stringResource(R.string.driving_current_limit)
    }
    Text(
        text = statusText,
        modifier = Modifier.padding(top = NextLimitSpacing.space12),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = NextLimitTypography.status,
    )

    // The estimate note appears only for a known, live limit; a last-known limit never shows it.
    if (knownLimit != null && isEstimated && !isLastKnown) {
        Text(
            text = stringResource(R.string.driving_estimated),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.caption,
        )
    }
    if (showRoad) {
        // A null road name falls back to the unknown-road text.
        val roadText = roadName
            ?: stringResource(R.string.driving_unknown_road)
        Text(
            text = roadText,
            modifier = Modifier.padding(top = NextLimitSpacing.space8),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = NextLimitTypography.roadName,
        )
    }
}
