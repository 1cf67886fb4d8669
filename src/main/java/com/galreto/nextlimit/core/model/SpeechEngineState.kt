/*
 * States of the speech engine, from startup to ready or one of two failures.
 */
package com.galreto.nextlimit.core.model

enum class SpeechEngineState {
    INITIALIZING,
    READY,
    LANGUAGE_UNAVAILABLE,
    ENGINE_ERROR,
}
