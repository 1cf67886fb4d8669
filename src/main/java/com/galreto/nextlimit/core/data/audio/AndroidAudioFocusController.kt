/*
 * Tracks and changes the app's audio focus through a gateway. Requests and abandons run one at a
 * time under a mutex, while the gateway's callback writes focus changes straight into the state
 * flow.
 */
package com.galreto.nextlimit.core.data.audio

import com.galreto.nextlimit.core.domain.AudioFocusController
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.AudioFocusResult
import com.galreto.nextlimit.core.model.AudioFocusState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class AndroidAudioFocusController @Inject constructor(
    gatewayFactory: AudioFocusGatewayFactory,
) : AudioFocusController {
    private val mutex = Mutex()
    private val mutableFocusState = MutableStateFlow(AudioFocusState.NONE)
    /**
     * The callback writes without the mutex, so a focus change reported by the gateway can replace
     * GAINED at any moment.
     */
    private val gateway = gatewayFactory.create { state -> mutableFocusState.value = state }

    override val focusState: StateFlow<AudioFocusState> = mutableFocusState.asStateFlow()

    override suspend fun requestFocus(behavior: AudioBehavior): AudioFocusResult =
        mutex.withLock {
            if (gateway.requestFocus(behavior)) {
                mutableFocusState.value = AudioFocusState.GAINED
                AudioFocusResult.GRANTED
            } else {
                // A refused request leaves focusState as it was.
                AudioFocusResult.FAILED
            }
        }

    override suspend fun abandonFocus() {
        mutex.withLock {
            gateway.abandonFocus()
            // Set to NONE after the gateway call, whatever the prior state.
            mutableFocusState.value = AudioFocusState.NONE
        }
    }
}
