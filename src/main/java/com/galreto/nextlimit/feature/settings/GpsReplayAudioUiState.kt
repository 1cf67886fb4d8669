/*
 * Audio settings state with defaults: announcements on, speech engine initializing, voice test
 * idle.
 */
package com.galreto.nextlimit.feature.settings

import com.galreto.nextlimit.core.model.SpeechEngineState

data class GpsReplayAudioUiState(
    val announcementsEnabled: Boolean = true,
    val speechEngineState: SpeechEngineState = SpeechEngineState.INITIALIZING,
    val voiceTestStatus: VoiceTestStatus = VoiceTestStatus.IDLE,
)
