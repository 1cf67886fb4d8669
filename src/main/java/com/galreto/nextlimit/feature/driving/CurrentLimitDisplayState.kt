package com.galreto.nextlimit.feature.driving

/**
 * A nullable limitKph keeps "no known limit" apart from the isSearching flag.
 */
private data class CurrentLimitDisplayState(
    val limitKph: Int?,
    val isSearching: Boolean,
)
