/*
 * Renders the settings About page. AboutRoute gets an AboutViewModel from Hilt, collects its
 * uiState and passes each snapshot to AboutScreen, which holds no state of its own. The screen
 * stacks a header, a card with the product name and tagline, four paragraphs from string
 * resources, and a tappable credits row. Back and credits navigation go up through the onBackClick
 * and onCreditsClick callbacks, so neither composable navigates on its own.
 */
package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard
import com.galreto.nextlimit.core.designsystem.SettingsRow

@Composable
fun AboutRoute(
    onBackClick: () -> Unit,
    onCreditsClick: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: AboutViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. The by
    // delegate reads the current value, so each new AboutUiState recomposes AboutScreen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    AboutScreen(uiState, onBackClick, onCreditsClick, modifier)
}

/**
 * Takes plain state and callbacks, so it can be shown with a hand-built AboutUiState.
 * onCreditsClick defaults to a no-op, so callers without a credits destination can leave it out.
 */
@Composable
fun AboutScreen(
    uiState: AboutUiState,
    onBackClick: () -> Unit,
    onCreditsClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Modifier order matters. The background is drawn before the insets padding, so the colour
    // reaches under the system bars. Scrolling is applied inside the safe area. The horizontal
    // padding comes after verticalScroll, so it pads the scrolled content, and the zero vertical
    // padding lets content start at the inset edge.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = NextLimitSpacing.space24, vertical = 0.dp),
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space20),
    ) {
        SettingsScreenHeader(
            title = stringResource(R.string.about_title),
            onBackClick = onBackClick,
        )
        // Only the product name and tagline come from uiState; every other text on this screen is
        // a fixed string resource.
        PremiumCard(Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12)) {
                Text(
                    text = uiState.productName,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = NextLimitTypography.roadName,
                )
                Text(
                    text = uiState.tagline,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = NextLimitTypography.body,
                )
            }
        }
        Text(
            text = stringResource(R.string.about_description),
            color = MaterialTheme.colorScheme.onBackground,
            style = NextLimitTypography.body,
        )
        Text(
            text = stringResource(R.string.about_privacy),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.caption,
        )
        Text(
            text = stringResource(R.string.about_osm_attribution),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.caption,
        )
        Text(
            text = stringResource(R.string.about_osm_license),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = NextLimitTypography.caption,
        )
        // The credits row sends each tap straight to onCreditsClick.
        PremiumCard(Modifier.fillMaxWidth()) {
            SettingsRow(
                title = stringResource(R.string.about_credits_title),
                modifier = Modifier.fillMaxWidth(),
                description = stringResource(R.string.about_credits_description),
                onClick = onCreditsClick,
            )
        }
    }
}
