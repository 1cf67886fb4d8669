package com.galreto.nextlimit.core.model

/**
 * Outcome raised for each speech utterance.
 */
public sealed interface SpeechEvent {
    /**
     * Every event kind carries this id, so all events for one utterance can be matched on it.
     */
    public val utteranceId: String

    /** Playback has started for [utteranceId]. */
    public data class Started(override val utteranceId: String) : SpeechEvent {
        init {
            requireValidUtteranceId(utteranceId)
        }
    }

    /** Playback for [utteranceId] has finished. */
    public data class Completed(override val utteranceId: String) : SpeechEvent {
        init {
            requireValidUtteranceId(utteranceId)
        }
    }

    /** [utteranceId] was stopped before completion. */
    public data class Cancelled(override val utteranceId: String) : SpeechEvent {
        init {
            requireValidUtteranceId(utteranceId)
        }
    }

    /** Playback for [utteranceId] failed with [error]. */
    public data class Failed(
        override val utteranceId: String,
        val error: DomainError,
    ) : SpeechEvent {
        init {
            requireValidUtteranceId(utteranceId)
        }
    }
}

/**
 * Shared by every event constructor: an empty or whitespace-only id throws
 * IllegalArgumentException, so no event exists with a blank id.
 */
private fun requireValidUtteranceId(utteranceId: String) {
    require(utteranceId.isNotBlank()) {
        "utteranceId must not be blank"
    }
}
