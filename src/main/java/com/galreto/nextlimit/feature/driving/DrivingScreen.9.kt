package com.galreto.nextlimit.feature.driving

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.model.DecelerationAdvice

/**
 * Lists the upcoming limit changes as limit and distance rows under a caption.
 */
@Composable
private fun FollowingChangesSection(changes: List<UpcomingLimitUiState>) {
    // An empty list draws nothing, not even the "then" caption, so no header is left dangling.
    if (changes.isEmpty()) {
        return
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = NextLimitSpacing.space8),
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space4),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.driving_then),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.caption,
        )
        // At most the first two changes are shown, in list order, and later ones are dropped.
        changes.take(2).forEach { change ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.driving_following_limit, change.speedLimitKph),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = NextLimitTypography.status,
                )
                Text(
                    text = formattedDistance(change.distanceMeters),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = NextLimitTypography.caption,
                )
            }
        }
    }
}

@Composable
private fun SafetyZoneSection(distanceMeters: Int?) {
    // A null or negative distance hides the whole section; zero still shows.
    val safetyZoneRemaining = distanceMeters?.takeIf { it >= 0 } ?: return
    Text(
        text = stringResource(
            R.string.driving_safety_zone,
            formattedDistance(safetyZoneRemaining),
        ),
        modifier = Modifier.padding(top = NextLimitSpacing.space8),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = NextLimitTypography.status,
    )
}

/**
 * Draws one centered advice line in the tertiary color, or nothing at all.
 */
@Composable
private fun DecelerationAdviceSection(advice: DecelerationAdvice) {
    // Each advice case maps to its own string, and only ReleaseIn carries a distance.
    val message = when (advice) {
        is DecelerationAdvice.ReleaseIn -> stringResource(
            R.string.driving_release_in,
            formattedDistance(advice.distanceMeters.toInt()),
        )

        DecelerationAdvice.ReleaseNow -> stringResource(R.string.driving_release_now)
        DecelerationAdvice.InsufficientDistance -> stringResource(R.string.driving_reduction_close)
        // These cases yield null, so the elvis return below draws nothing for them.
        DecelerationAdvice.NotNeeded, DecelerationAdvice.Unknown -> null
    } ?: return

    Text(
        text = message,
        modifier = Modifier.padding(top = NextLimitSpacing.space8),
        color = MaterialTheme.colorScheme.tertiary,
        textAlign = TextAlign.Center,
        style = NextLimitTypography.status,
    )
}
