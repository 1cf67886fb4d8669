/*
 * GAINED and LOST track the focus after a request was made.
 */
package com.galreto.nextlimit.core.model

/**
 * Audio focus currently held by the app. NONE means focus was never requested or was abandoned.
 */
enum class AudioFocusState {
    NONE,
    GAINED,
    LOST,
}
