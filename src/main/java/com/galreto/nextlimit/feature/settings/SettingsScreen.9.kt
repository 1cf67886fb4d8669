package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import com.galreto.nextlimit.core.designsystem.SettingsRow
import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange

// Excerpt: this part of the settings screen file holds the speech rate and
// simulation speed settings and the slider setting they both use.
// Members used here but declared in other parts:
//   @Composable fun CurrentValueText(value: String)
@Composable
private fun SpeechRateSetting(
    storedValue: Double,
    enabled: Boolean,
    onValueCommitted: (Double) -> Unit
) {
    // Keyed on storedValue so the local value resets whenever the stored value changes, while
    // drags only update it until the value is committed.
    var live by remember(storedValue) { mutableFloatStateOf(storedValue.toFloat()) }
    // steps = 6 gives 8 stops 0.05 apart (0.85, 0.90 … 1.20). On commit the value is rounded to
    // the nearest twentieth, so a float such as 0.9f (17.99… × 20) is saved as exactly 0.9.
    SliderSetting(
        title = stringResource(R.string.settings_speech_rate_title),
        description = stringResource(R.string.settings_speech_rate_description),
        currentValue = stringResource(R.string.settings_speech_rate_value, live),
        value = live,
        valueRange = 0.85f..1.20f,
        steps = 6,
        enabled = enabled,
        testTag = "settings_speech_rate",
        onValueChange = { live = it },
        onValueChangeFinished = {
            val twentieth = (live * 20.0).roundToInt()
            onValueCommitted(twentieth / 20.0)
        }
    )
}

@Composable
private fun SimulationSpeedSetting(
    storedValue: Int,
    enabled: Boolean,
    onValueCommitted: (Int) -> Unit
) {
    var live by remember(storedValue) { mutableFloatStateOf(storedValue.toFloat()) }
    // steps = 39 gives 41 stops 5 apart (0, 5 … 200). The value is rounded to an Int on commit.
    SliderSetting(
        title = stringResource(R.string.settings_debug_speed_title),
        description = stringResource(R.string.settings_debug_speed_description),
        currentValue = stringResource(R.string.settings_speed_value, live.roundToInt()),
        value = live,
        valueRange = 0f..200f,
        steps = 39,
        enabled = enabled,
        testTag = "settings_simulation_speed",
        onValueChange = { live = it },
        onValueChangeFinished = { onValueCommitted(live.roundToInt()) }
    )
}

@Composable
private fun SliderSetting(
    title: String,
    description: String,
    currentValue: String,
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    enabled: Boolean,
    testTag: String,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit
) {
    SettingsRow(
        title = title,
        modifier = Modifier.fillMaxWidth(),
        supportingContent = description,
        enabled = enabled,
        trailing = {
            CurrentValueText(currentValue)
        }
    )
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .testTag(testTag)
            .semantics(mergeDescendants = false) {
                // The slider is labelled with the title because the row holding it is a separate
                // node.
                contentDescription = title
                // Screen readers announce the formatted value, not the raw float.
                stateDescription = currentValue
            },
        enabled = enabled,
        valueRange = valueRange,
        steps = steps,
        onValueChangeFinished = onValueChangeFinished
    )
}
