/*
 * Builds AndroidTextToSpeechGateway instances for Hilt, always with the application context, so
 * each create call starts a new engine with its own init callback.
 */
package com.galreto.nextlimit.core.data.speech

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AndroidTextToSpeechGatewayFactory @Inject constructor(
    @param:ApplicationContext private val context: Context,
) : TextToSpeechGatewayFactory {
    override fun create(onInitialized: (Boolean) -> Unit): TextToSpeechGateway =
        AndroidTextToSpeechGateway(context, onInitialized)
}
