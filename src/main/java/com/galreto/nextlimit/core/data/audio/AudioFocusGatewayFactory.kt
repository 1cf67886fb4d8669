/*
 * Creates an audio focus gateway bound to the callback that receives its later focus changes.
 */
package com.galreto.nextlimit.core.data.audio

import com.galreto.nextlimit.core.model.AudioFocusState

interface AudioFocusGatewayFactory {
    /**
     * onFocusChange reports focus gained or lost after a request.
     */
    fun create(onFocusChange: (AudioFocusState) -> Unit): AudioFocusGateway
}
