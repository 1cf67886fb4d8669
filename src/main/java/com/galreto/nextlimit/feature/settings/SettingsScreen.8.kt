package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.galreto.nextlimit.core.designsystem.NextLimitDimensions
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.SettingsRow
import kotlin.math.roundToInt

/**
 * Emits the title row and chip row as two siblings; the caller's layout stacks them.
 */
@Composable
private fun <T> ChoiceSetting(
    title: String,
    description: String,
    currentValue: String,
    options: List<ChoiceOption<T>>,
    selected: T,
    enabled: Boolean,
    onSelected: (T) -> Unit,
) {
    SettingsRow(
        title = title,
        modifier = Modifier.fillMaxWidth(),
        description = description,
        enabled = enabled,
    ) {
        CurrentValueText(currentValue)
    }

    // Scrolls sideways so chips past the row width stay reachable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
        verticalAlignment = Alignment.Top,
    ) {
        // Selection uses equals on option values, so any option equal to selected is highlighted.
        options.forEach { option ->
            FilterChip(
                selected = option.value == selected,
                onClick = { onSelected(option.value) },
                label = { Text(option.label) },
                modifier = Modifier.heightIn(min = NextLimitDimensions.minimumTouchTarget),
                enabled = enabled,
            )
        }
    }
}

@Composable
private fun ConfidenceSetting(
    storedValue: Double,
    enabled: Boolean,
    onValueCommitted: (Double) -> Unit,
) {
    // Keyed on storedValue, so a new stored value resets the slider, while drags only change this
    // local state until the gesture finishes and commits.
    val sliderValue = remember(storedValue) {
        mutableFloatStateOf(storedValue.toFloat())
    }

    // Nine steps across 0.50 to 1.00 gives 11 stops, 0.05 apart. Rounding to twentieths on commit
    // keeps float drift out, e.g. 0.8499 × 20 = 17.0 → 0.85, shown as 85%.
    SliderSetting(
        title = stringResource(R.string.settings_confidence_title),
        description = stringResource(R.string.settings_confidence_description),
        currentValue = stringResource(
            R.string.settings_percent_value,
            (sliderValue.floatValue * 100).roundToInt(),
        ),
        value = sliderValue.floatValue,
        valueRange = 0.50f..1.00f,
        steps = 9,
        enabled = enabled,
        testTag = "settings_minimum_confidence",
        onValueChange = { sliderValue.floatValue = it },
        onValueChangeFinished = {
            // Snap the committed value to steps of 0.05.
            val rounded = (sliderValue.floatValue * 20.0).roundToInt() / 20.0
            onValueCommitted(rounded)
        },
    )
}
