package com.galreto.nextlimit.feature.settings.simulator

import com.galreto.nextlimit.core.model.Announcement

/** One speech event emitted while a debug simulation runs. */
public data class SimulationSpeechEvent(
    val id: String,
    val elapsedMs: Long,
    val announcement: Announcement,
)
