/*
 * Sealed root of domain errors, so a when over its subtypes can be exhaustive.
 */
package com.galreto.nextlimit.core.model

sealed interface DomainError {
    /**
     * An unexpected failure, identified by a short machine-readable reason such as
     * "audio_announcement_stop".
     */
    data class Unexpected(val reason: String) : DomainError {
        init {
            // A blank reason fails at construction with IllegalArgumentException.
            require(reason.isNotBlank()) { "reason must not be blank" }
        }
    }
}
