/*
 * Lets an announcement take transient audio focus through Android's AudioManager. The factory
 * binds the application context and a focus callback into a gateway. requestFocus builds a
 * navigation-speech focus request, and abandonFocus releases the last request that was granted.
 * The gateway holds one request at a time, so each requestFocus first drops the previous one.
 */
package com.galreto.nextlimit.core.data.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.AudioFocusState
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AndroidAudioFocusGatewayFactory @Inject constructor(
    @param:ApplicationContext private val context: Context,
) : AudioFocusGatewayFactory {
    override fun create(onFocusChange: (AudioFocusState) -> Unit): AudioFocusGateway =
        AndroidAudioFocusGateway(context, onFocusChange)
}

/**
 * Transient focus for one announcement: other audio ducks under DUCK and pauses under
 * PAUSE_MEDIA. The request that won focus is the one abandoned.
 */
internal class AndroidAudioFocusGateway(
    context: Context,
    private val onFocusChange: (AudioFocusState) -> Unit,
) : AudioFocusGateway {
    private val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Holds only a granted request. It is null when nothing is held or when the last request was
     * refused.
     */
    private var activeRequest: AudioFocusRequest? = null

    override fun requestFocus(behavior: AudioBehavior): Boolean {
        activeRequest?.let(audioManager::abandonAudioFocusRequest)
        // Focus change codes above zero are gains and codes below zero are losses of any kind, so
        // transient and duckable losses also report LOST.
        val request = AudioFocusRequest.Builder(behavior.toFocusGain())
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            .setOnAudioFocusChangeListener { change ->
                onFocusChange(if (change > 0) AudioFocusState.GAINED else AudioFocusState.LOST)
            }
            .build()
        val granted = audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        // Any result other than GRANTED keeps nothing, so a later abandonFocus has nothing to
        // release.
        activeRequest = request.takeIf { granted }
        return granted
    }

    override fun abandonFocus() {
        activeRequest?.let(audioManager::abandonAudioFocusRequest)
        activeRequest = null
    }
}

private fun AudioBehavior.toFocusGain(): Int = when (this) {
    AudioBehavior.DUCK -> AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
    AudioBehavior.PAUSE_MEDIA -> AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
}
