/*
 * Abstracts audio focus: callers observe the current focus through a StateFlow, request focus for
 * an AudioBehavior and get back a result, then abandon it.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.AudioFocusResult
import com.galreto.nextlimit.core.model.AudioFocusState

import kotlinx.coroutines.flow.StateFlow

public interface AudioFocusController {
    public val focusState: StateFlow<AudioFocusState>

    public suspend fun requestFocus(behavior: AudioBehavior): AudioFocusResult

    public suspend fun abandonFocus()
}
