package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.SettingsRow

@Composable
private fun PreferenceSwitchRow(
    title: String,
    description: String,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Resolved once and used both as the visible text and as the switch's state description, so
    // the two always match.
    val currentValue =
        if (checked) {
            stringResource(R.string.settings_enabled)
        } else {
            stringResource(R.string.settings_inactive)
        }
    // The whole row is the tap target: a click passes the opposite of checked. The same enabled
    // flag goes to both the row and the switch.
    SettingsRow(
        title = title,
        modifier = Modifier.fillMaxWidth(),
        description = description,
        enabled = enabled,
        onClick = { onCheckedChange(!checked) },
        trailingContent = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CurrentValueText(currentValue)
                Switch(
                    checked = checked,
                    // Null on purpose: the row's onClick toggles the value; the switch only
                    // displays it.
                    onCheckedChange = null,
                    modifier =
                        Modifier.semantics {
                            // The switch is announced by the row's title and by the same label
                            // shown beside it, so a screen reader speaks the text a sighted user
                            // sees.
                            contentDescription = title
                            stateDescription = currentValue
                        },
                    enabled = enabled,
                )
            }
        },
    )
}

/// Read-only preference row: title, description and the current value shown as the row's
/// trailing content. The row is not clickable.
@Composable
fun PreferenceInfoRow(
    title: String,
    description: String,
    value: String,
) {
    SettingsRow(
        title = title,
        modifier = Modifier.fillMaxWidth(),
        description = description,
        trailingContent = { CurrentValueText(value) },
    )
}

/**
 * Shared by the toggle and info rows so the current value is styled the same in both.
 */
@Composable
internal fun CurrentValueText(value: String) =
    Text(
        text = value,
        style = NextLimitTypography.status,
        color = MaterialTheme.colorScheme.primary,
    )
