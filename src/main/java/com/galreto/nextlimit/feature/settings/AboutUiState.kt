package com.galreto.nextlimit.feature.settings

/**
 * The product name and tagline shown at the top of the About screen.
 */
data class AboutUiState(
    val productName: String = "NextLimit",
    val tagline: String = "Speed limits, announced ahead",
)
