/*
 * Renders the settings page for offline maps and the speech language in Jetpack Compose.
 * LanguageAndMapsRoute gets the Hilt view model, collects its UI state with lifecycle awareness,
 * and passes ApplyLanguage events on to the caller's onApplyLanguage callback.
 * LanguageAndMapsScreen draws everything from that state and holds none of its own. Tapping a
 * language row calls the view model's selectLanguage. While a save is running, the rows are
 * disabled, and when saveError is set an error line appears.
 */
package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galreto.nextlimit.core.designsystem.NextLimitDimensions
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard
import com.galreto.nextlimit.core.designsystem.SecondaryDriveButton
import com.galreto.nextlimit.core.model.SpeechLanguage
import java.util.Locale

@Composable
internal fun LanguageAndMapsRoute(
    onBackClick: () -> Unit,
    onOpenOfflineMaps: () -> Unit,
    onApplyLanguage: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: LanguageAndMapsViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so the state only updates while the
    // screen is visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on the view model, so the collector restarts only when a different view model instance
    // arrives, not on every recomposition. Events other than ApplyLanguage are dropped here.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            if (event is LanguageAndMapsEvent.ApplyLanguage) {
                // The tag is passed on unchanged, and the caller decides how to apply it.
                onApplyLanguage(event.languageTag)
            }
        }
    }

    // Language selection goes straight to the view model, which keeps this screen stateless and
    // previewable with a plain state object.
    LanguageAndMapsScreen(
        uiState = uiState,
        onBackClick = onBackClick,
        onOpenOfflineMaps = onOpenOfflineMaps,
        onLanguageSelected = viewModel::selectLanguage,
        modifier = modifier,
    )
}

@Composable
internal fun LanguageAndMapsScreen(
    uiState: LanguageAndMapsUiState,
    onBackClick: () -> Unit,
    onOpenOfflineMaps: () -> Unit,
    onLanguageSelected: (SpeechLanguage) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both the row labels and their order follow this locale, so a locale change can reorder the
    // list.
    val displayLocale = Locale.getDefault()
    // The list is re-sorted on every recomposition, and compareBy on the display names uses plain
    // String ordering, which compares UTF-16 code units and is not locale-aware collation.
    val languages =
        SpeechLanguage.entries.sortedWith(
            compareBy { language -> language.displayName(displayLocale) },
        )
    // The safeDrawing insets keep the list clear of the system bars and display cutouts.
    LazyColumn(
        modifier = modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing),
        contentPadding = PaddingValues(NextLimitSpacing.space24),
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space16),
    ) {
        // Fixed items use string keys, and the language rows use enum names, so every key must
        // stay unique across the whole LazyColumn.
        item(key = "header") {
            SettingsScreenHeader(
                title = stringResource(R.string.settings_language_maps_title),
                onBackClick = onBackClick,
            )
            Text(
                text = stringResource(R.string.settings_language_maps_description),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = NextLimitTypography.body,
            )
        }

        item(key = "maps") {
            PremiumCard(modifier = Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12)) {
                    Text(stringResource(R.string.settings_maps_open_title), style = NextLimitTypography.status)
                    Text(
                        text = stringResource(R.string.settings_maps_open_description),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = NextLimitTypography.caption,
                    )
                    SecondaryDriveButton(
                        text = stringResource(R.string.settings_map_manage_title),
                        onClick = onOpenOfflineMaps,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }

        item(key = "language-title") {
            Text(
                text = stringResource(R.string.settings_application_language_title),
                style = NextLimitTypography.roadName,
            )
            Text(
                text = stringResource(R.string.settings_application_language_description),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = NextLimitTypography.caption,
            )
            // The error line appears only while saveError is true, so it goes away once the state
            // clears that flag.
            if (uiState.saveError) {
                Text(
                    text = stringResource(R.string.settings_language_save_error),
                    color = MaterialTheme.colorScheme.error,
                    style = NextLimitTypography.caption,
                )
            }
        }

        // Keying by enum name keeps each row's identity, and any state it holds, when the sort
        // order changes.
        items(items = languages, key = { language -> language.name }) { language ->
            LanguageRow(
                language = language,
                displayLocale = displayLocale,
                selected = language == uiState.selectedLanguage,
                enabled = !uiState.isSaving,
                onClick = { onLanguageSelected(language) },
            )
        }
    }
}

@Composable
private fun LanguageRow(
    language: SpeechLanguage,
    displayLocale: Locale,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // With selectable on the whole row, any tap within the minimum touch height selects it, and
    // the row is announced as a radio button. The extra semantics block sets the selected flag
    // explicitly.
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .heightIn(min = NextLimitDimensions.minimumTouchTarget)
                .selectable(
                    selected = selected,
                    enabled = enabled,
                    role = Role.RadioButton,
                    onClick = onClick,
                )
                .semantics { this.selected = selected }
                .padding(vertical = NextLimitSpacing.space8),
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The flag comes first, and the name takes the remaining width through weight(1f), which
        // pushes the radio button to the end.
        Text(text = language.flagEmoji, style = NextLimitTypography.roadName)
        Text(
            text = language.displayName(displayLocale),
            modifier = Modifier.weight(1f),
            style = NextLimitTypography.body,
        )
        // The row itself handles selection clicks.
        RadioButton(selected = selected, onClick = null, enabled = enabled)
    }
}
