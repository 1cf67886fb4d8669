/*
 * Chooses whether speak appends to the queue or replaces it.
 */
package com.galreto.nextlimit.core.data.speech

enum class TextToSpeechQueueMode {
    ADD,
    FLUSH,
}
