package com.galreto.nextlimit.feature.settings

/**
 * One selectable chip: the value sent back when chosen and the label shown.
 */
data class ChoiceOption<T>(
    val value: T,
    val label: String,
)
