/*
 * Renders four hard-coded driving-screen scenarios (pending, active, direction and imminent) as
 * IDE previews built from the design-system components. Each scenario is a private ColumnScope
 * lambda, and a @Preview function passes it to ScenarioPreviewFrame. That frame wraps the lambda
 * in the dark NextLimitTheme, a full-size Surface and a padded Column, then runs it inside that
 * Column. Because the lambdas have a ColumnScope receiver, their weight and align modifiers
 * resolve against that outer Column. Card bodies are separate lambdas handed to PremiumCard as its
 * content.
 */
package com.galreto.nextlimit.core.designsystem.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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

import com.galreto.nextlimit.core.designsystem.ConnectionIndicatorState
import com.galreto.nextlimit.core.designsystem.DriveStatusIndicatorState
import com.galreto.nextlimit.core.designsystem.NextLimitDimensions
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTheme
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.SpeedLimitSign
import com.galreto.nextlimit.core.designsystem.SpeedLimitSignState
import com.galreto.nextlimit.core.designsystem.PrimaryDriveButton
import com.galreto.nextlimit.core.designsystem.SecondaryDriveButton
import com.galreto.nextlimit.core.designsystem.ConnectionStatusRow
import com.galreto.nextlimit.core.designsystem.DriveStatusIndicator
import com.galreto.nextlimit.core.designsystem.MetricLabel
import com.galreto.nextlimit.core.designsystem.PremiumCard
import com.galreto.nextlimit.core.designsystem.SectionHeader
import com.galreto.nextlimit.core.designsystem.UpcomingSpeedLimitCard

private const val PREVIEW_BACKGROUND = 0xFF090C10
/**
 * Used as widthDp, with SCREEN_HEIGHT as heightDp, in all four previews, so one edit resizes every
 * scenario.
 */
private const val SCREEN_WIDTH = 390
private const val SCREEN_HEIGHT = 844

/**
 * PremiumCard body for the waiting state, built as a centered inner Column so its 16 spacing
 * applies whatever arrangement the card itself uses.
 */
private val pendingPremiumContent: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space16),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This is the only sign in the file with a null speed, and it is paired with the UNKNOWN
        // state.
        SpeedLimitSign(
            speedKph = null,
            diameter = NextLimitDimensions.speedSignMedium,
            state = SpeedLimitSignState.UNKNOWN
        )
        Text(
            text = "Limitation en attente",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.status
        )
    }
}

/**
 * The weighted Spacer is the only weighted child, so it takes all height left in the frame's
 * fillMaxSize Column and pins the start button to the bottom edge.
 */
private val pendingFrame: @Composable ColumnScope.() -> Unit = {
    ProductHeader(
        appName = "NextLimit",
        subtitle = "Votre prochaine limitation, annoncée à temps."
    )
    DriveStatusIndicator(
        state = DriveStatusIndicatorState.IDLE,
        label = "Prêt à démarrer"
    )
    PremiumCard(
        modifier = Modifier.fillMaxWidth(),
        content = pendingPremiumContent
    )
    ConnectionStatusRow(
        label = "Localisation",
        status = "En attente",
        state = ConnectionIndicatorState.CONNECTING
    )
    Spacer(modifier = Modifier.weight(1f))
    PrimaryDriveButton(
        text = "Démarrer la session",
        onClick = {},
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Card body for a running session: the sign and its metric label sit side by side, vertically
 * centered, 20 apart.
 */
private val activePremiumContent: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space20),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SpeedLimitSign(
            speedKph = 90,
            diameter = NextLimitDimensions.speedSignMedium,
            state = SpeedLimitSignState.CURRENT
        )
        MetricLabel(
            value = "90 km/h",
            label = "Limitation actuelle"
        )
    }
}

/**
 * As in pendingFrame, one weighted Spacer pushes the stop button to the bottom. roadName is passed
 * here but omitted in directionFrame, so that parameter has a default.
 */
private val activeFrame: @Composable ColumnScope.() -> Unit = {
    ProductHeader(
        appName = "NextLimit",
        subtitle = "Session de conduite"
    )
    DriveStatusIndicator(
        state = DriveStatusIndicatorState.ACTIVE,
        label = "Session active"
    )
    PremiumCard(
        modifier = Modifier.fillMaxWidth(),
        content = activePremiumContent
    )
    UpcomingSpeedLimitCard(
        speedKph = 70,
        title = "Prochaine limitation",
        distanceLabel = "dans 300 m",
        modifier = Modifier.fillMaxWidth(),
        roadName = "D 902"
    )
    Spacer(modifier = Modifier.weight(1f))
    SecondaryDriveButton(
        text = "Arrêter la session",
        onClick = {},
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Card body for the imminent change: a distance caption, a large UPCOMING sign, a sentence and a
 * road line. The "300" figures are literals repeated by hand, not derived from the other frames.
 */
private val imminentPremiumContent: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space16),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "DANS 300 M",
            color = MaterialTheme.colorScheme.primary,
            style = NextLimitTypography.status
        )
        SpeedLimitSign(
            speedKph = 70,
            diameter = NextLimitDimensions.speedSignLarge,
            state = SpeedLimitSignState.UPCOMING
        )
        Text(
            text = "Limitation 70 dans 300 mètres",
            color = MaterialTheme.colorScheme.onSurface,
            style = NextLimitTypography.roadName
        )
        Text(
            text = "D 902 · Entrée d'agglomération",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.body
        )
    }
}

/**
 * SpaceBetween puts the header at the start of the row and the status indicator at its end. The
 * road name fills ProductHeader's appName slot.
 */
private val directionFrame: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ProductHeader(
            appName = "D 902",
            subtitle = "Direction Centre-ville"
        )
        // The status indicator here uses the short label "Actif" because it shares the row with
        // the header.
        DriveStatusIndicator(
            state = DriveStatusIndicatorState.ACTIVE,
            label = "Actif"
        )
    }
    Spacer(modifier = Modifier.weight(1f))
    SpeedLimitSign(
        speedKph = 90,
        diameter = NextLimitDimensions.speedSignLarge,
        state = SpeedLimitSignState.CURRENT,
        modifier = Modifier.align(Alignment.CenterHorizontally)
    )
    Text(
        text = "Limitation actuelle",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = NextLimitTypography.status,
        modifier = Modifier.align(Alignment.CenterHorizontally)
    )
    Spacer(modifier = Modifier.weight(1f))
    UpcomingSpeedLimitCard(
        speedKph = 70,
        title = "Prochaine limitation",
        distanceLabel = "dans 300 m",
        modifier = Modifier.fillMaxWidth()
    )
    ConnectionStatusRow(
        label = "Données routières",
        status = "Connecté",
        state = ConnectionIndicatorState.CONNECTED
    )
}

/**
 * The two equal-weight Spacers center the card vertically between the indicator at the top and the
 * metric row at the bottom.
 */
private val imminentFrame: @Composable ColumnScope.() -> Unit = {
    SectionHeader(title = "Changement imminent")
    DriveStatusIndicator(
        state = DriveStatusIndicatorState.ACTIVE,
        label = "Annonce prête"
    )
    Spacer(modifier = Modifier.weight(1f))
    PremiumCard(
        modifier = Modifier.fillMaxWidth(),
        content = imminentPremiumContent
    )
    Spacer(modifier = Modifier.weight(1f))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The current speed sits at the start and a small CURRENT sign at the end, repeating the
        // 90 shown elsewhere.
        MetricLabel(
            value = "90 km/h",
            label = "Actuellement"
        )
        SpeedLimitSign(
            speedKph = 90,
            diameter = NextLimitDimensions.speedSignSmall,
            state = SpeedLimitSignState.CURRENT
        )
    }
}

/**
 * All four previews repeat the same annotation arguments; they differ only in the frame lambda
 * they pass.
 */
@Preview(showBackground = true, backgroundColor = PREVIEW_BACKGROUND, widthDp = SCREEN_WIDTH, heightDp = SCREEN_HEIGHT)
@Composable
private fun PendingScenarioPreview() {
    ScenarioPreviewFrame(pendingFrame)
}

@Preview(showBackground = true, backgroundColor = PREVIEW_BACKGROUND, widthDp = SCREEN_WIDTH, heightDp = SCREEN_HEIGHT)
@Composable
private fun ActiveScenarioPreview() {
    ScenarioPreviewFrame(activeFrame)
}

@Preview(showBackground = true, backgroundColor = PREVIEW_BACKGROUND, widthDp = SCREEN_WIDTH, heightDp = SCREEN_HEIGHT)
@Composable
private fun DirectionScenarioPreview() {
    ScenarioPreviewFrame(directionFrame)
}

@Preview(showBackground = true, backgroundColor = PREVIEW_BACKGROUND, widthDp = SCREEN_WIDTH, heightDp = SCREEN_HEIGHT)
@Composable
private fun ImminentScenarioPreview() {
    ScenarioPreviewFrame(imminentFrame)
}

/**
 * darkTheme is forced to true, so previews ignore the system setting. The Surface paints the theme
 * background over the annotation's background color.
 */
@Composable
private fun ScenarioPreviewFrame(content: @Composable ColumnScope.() -> Unit) {
    NextLimitTheme(darkTheme = true) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            // The spacedBy gap of 20 also applies on both sides of each weighted Spacer. A Spacer
            // therefore adds fixed gaps even when there is no leftover height.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(NextLimitSpacing.space24),
                verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space20)
            ) {
                // The lambda runs with this Column's ColumnScope as receiver, which is what the
                // frames' weight and align calls bind to.
                content()
            }
        }
    }
}

/**
 * A two-line title block shared by the pending, active and direction frames: the name uses the
 * roadName style and the subtitle uses the caption style, 4 apart.
 */
@Composable
private fun ProductHeader(appName: String, subtitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space4)) {
        Text(
            text = appName,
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
