/*
 * Three mutable flags, each false until set, track focus, speech start and speech finish for one
 * playback.
 */
package com.galreto.nextlimit.feature.settings

/**
 * What one voice test playback has done so far, read by its cleanup.
 */
internal class VoiceTestTransaction {
    var focusGranted: Boolean = false
    var speechStarted: Boolean = false
    var speechFinished: Boolean = false
}
