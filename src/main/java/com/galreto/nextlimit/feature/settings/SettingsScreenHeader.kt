/*
 * Draws the title row shared by the settings screens: an optional back arrow followed by the title
 * in the large display style.
 */
package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography

/**
 * Title row of the settings screens. The back button shows only when onBackClick is given.
 */
@Composable
fun SettingsScreenHeader(
    title: String,
    modifier: Modifier = Modifier,
    onBackClick: (() -> Unit)? = null,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without onBackClick no button is laid out at all, so the title starts at the row's
        // leading edge.
        if (onBackClick != null) {
            IconButton(onClick = onBackClick) {
                // The auto-mirrored icon flips in right-to-left layouts, and the content
                // description lets screen readers announce the button.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.navigate_back),
                )
            }
        }
        // The heading semantics let screen readers jump to the title as a heading.
        Text(
            text = title,
            modifier = Modifier.semantics { heading() },
            color = MaterialTheme.colorScheme.onBackground,
            style = NextLimitTypography.distanceDisplay,
        )
    }
}
