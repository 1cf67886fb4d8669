package com.galreto.nextlimit.core.designsystem

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

@Composable
fun PrimaryDriveButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = NextLimitDimensions.buttonHeight),
        enabled = enabled,
    ) {
        Text(text = text, style = NextLimitTypography.status, textAlign = TextAlign.Center)
    }
}

@Composable
fun SecondaryDriveButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = NextLimitDimensions.buttonHeight),
        enabled = enabled,
    ) {
        Text(text = text, style = NextLimitTypography.status, textAlign = TextAlign.Center)
    }
}
