/*
 * Shows one fixed notice in a full-width card, with the caption style and the muted
 * onSurfaceVariant color. The wording comes from a string resource. The caller's modifier is
 * applied first, and fillMaxWidth is added after it.
 */
package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.galreto.nextlimit.R
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard

/**
 * Reminds the user that the debug tools only test this device and are not for use while driving.
 */
@Composable
internal fun DebugDeviceTestNotice(modifier: Modifier = Modifier) {
    PremiumCard(modifier = modifier.fillMaxWidth()) {
        Text(
            text = stringResource(R.string.debug_device_test_notice),
            style = NextLimitTypography.caption,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
