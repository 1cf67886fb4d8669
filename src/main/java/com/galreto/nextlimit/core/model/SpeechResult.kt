package com.galreto.nextlimit.core.model

/**
 * Terminal outcome of a speech request.
 */
public sealed interface SpeechResult {
    /** Playback completed successfully. */
    public data object Completed : SpeechResult

    /** Playback was stopped before its natural completion. */
    public data object Cancelled : SpeechResult

    /** Playback failed with [error]. */
    public data class Failed(val error: DomainError) : SpeechResult
}
