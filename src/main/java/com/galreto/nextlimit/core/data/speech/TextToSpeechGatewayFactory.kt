/*
 * Creates a gateway per call; onInitialized receives whether the engine started.
 */
package com.galreto.nextlimit.core.data.speech

interface TextToSpeechGatewayFactory {
    fun create(onInitialized: (Boolean) -> Unit): TextToSpeechGateway
}
