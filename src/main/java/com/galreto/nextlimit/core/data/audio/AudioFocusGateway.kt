/*
 * Contract for taking and releasing audio focus for one announcement, shaped by an AudioBehavior.
 */
package com.galreto.nextlimit.core.data.audio

import com.galreto.nextlimit.core.model.AudioBehavior

/**
 * requestFocus says whether the system granted focus now; later changes arrive through the
 * callback given to the factory.
 */
interface AudioFocusGateway {
    fun requestFocus(behavior: AudioBehavior): Boolean

    fun abandonFocus()
}
