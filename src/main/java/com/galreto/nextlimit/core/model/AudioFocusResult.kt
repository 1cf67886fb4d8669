/*
 * Outcome of an audio focus request: granted or failed, with no other value.
 */
package com.galreto.nextlimit.core.model

enum class AudioFocusResult {
    GRANTED,
    FAILED,
}
