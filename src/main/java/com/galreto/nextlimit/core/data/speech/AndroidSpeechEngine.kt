package com.galreto.nextlimit.core.data.speech

import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.SpeechEvent
import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.SpeechResult
import com.galreto.nextlimit.core.model.SpeechVoice
import com.galreto.nextlimit.core.model.SpeechVoiceGender
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

private const val SPEECH_EVENT_BUFFER = 16

/**
 * SpeechEngine over one Android TextToSpeech gateway. Each announcement is spoken under its id as
 * utterance id; speak returns when the engine reports the utterance done, stopped or failed, and
 * every progress step is also published on events.
 */
@Singleton
class AndroidSpeechEngine @Inject constructor(
    private val gatewayFactory: AndroidTextToSpeechGatewayFactory,
    private val dispatchers: DispatcherProvider,
) : SpeechEngine {
    private val mutex = Mutex()
    private val mutableState = MutableStateFlow(SpeechEngineState.INITIALIZING)
    private val mutableEvents = MutableSharedFlow<SpeechEvent>(extraBufferCapacity = SPEECH_EVENT_BUFFER)
    private val pendingUtterances = ConcurrentHashMap<String, CompletableDeferred<SpeechResult>>()

    @Volatile
    private var gateway: TextToSpeechGateway? = null

    override val state: StateFlow<SpeechEngineState> = mutableState.asStateFlow()

    val events: SharedFlow<SpeechEvent> = mutableEvents.asSharedFlow()

    private val progressListener = object : TextToSpeechProgressListener {
        override fun onStart(utteranceId: String) {
            mutableEvents.tryEmit(SpeechEvent.Started(utteranceId))
        }

        override fun onDone(utteranceId: String) = finish(utteranceId, SpeechResult.Completed)

        override fun onStop(utteranceId: String) = finish(utteranceId, SpeechResult.Cancelled)

        override fun onError(utteranceId: String) =
            finish(utteranceId, SpeechResult.Failed(DomainError.Unexpected("speech_utterance_failed")))
    }

    /**
     * Ends in READY, LANGUAGE_UNAVAILABLE when the engine has no data for the language, or
     * ENGINE_ERROR when the engine does not start. An unknown voice id keeps the engine's voice.
     */
    override suspend fun initialize(languageTag: String, speechRate: Double, voiceId: String?) {
        withContext(dispatchers.main) {
            mutex.withLock {
                mutableState.value = SpeechEngineState.INITIALIZING
                val current = gateway ?: createGateway()
                if (current == null) {
                    mutableState.value = SpeechEngineState.ENGINE_ERROR
                    return@withLock
                }
                if (!current.setLanguage(Locale.forLanguageTag(languageTag))) {
                    mutableState.value = SpeechEngineState.LANGUAGE_UNAVAILABLE
                    return@withLock
                }
                voiceId?.let(current::setVoice)
                current.setSpeechRate(speechRate.toFloat())
                mutableState.value = SpeechEngineState.READY
            }
        }
    }

    override suspend fun speak(announcement: Announcement): SpeechResult {
        val current = gateway
        if (current == null || mutableState.value != SpeechEngineState.READY) {
            return SpeechResult.Failed(DomainError.Unexpected("speech_engine_not_ready"))
        }
        val utteranceId = announcement.id
        val result = CompletableDeferred<SpeechResult>()
        pendingUtterances[utteranceId] = result
        return try {
            val accepted = withContext(dispatchers.main) {
                current.speak(announcement.text, utteranceId, TextToSpeechQueueMode.FLUSH)
            }
            if (!accepted) {
                finish(utteranceId, SpeechResult.Failed(DomainError.Unexpected("speech_request_rejected")))
            }
            result.await()
        } finally {
            pendingUtterances.remove(utteranceId, result)
        }
    }

    /**
     * Stops the engine; every utterance still waiting ends as cancelled.
     */
    override suspend fun stop() {
        withContext(dispatchers.main) { gateway?.stop() }
        pendingUtterances.keys.toList().forEach { utteranceId -> finish(utteranceId, SpeechResult.Cancelled) }
    }

    override suspend fun loadAvailableVoices(): List<SpeechVoice> =
        withContext(dispatchers.main) {
            mutex.withLock {
                (gateway ?: createGateway())?.availableVoices()?.toDomainVoices().orEmpty()
            }
        }

    private suspend fun createGateway(): TextToSpeechGateway? {
        val initialized = CompletableDeferred<Boolean>()
        val created = gatewayFactory.create { success -> initialized.complete(success) }
        if (!initialized.await()) {
            created.shutdown()
            return null
        }
        created.setProgressListener(progressListener)
        created.configureNavigationAudio()
        gateway = created
        return created
    }

    private fun finish(utteranceId: String, result: SpeechResult) {
        mutableEvents.tryEmit(result.toEvent(utteranceId))
        pendingUtterances.remove(utteranceId)?.complete(result)
    }
}

/**
 * Lowercasing happens before this split, so only lowercase letters and digits survive as tokens.
 */
private val NON_ALPHANUMERIC = Regex("[^a-z0-9]+")

private val FEMALE_VOICE_MARKERS = setOf(
    "female",
    "feminine",
    "woman",
)

private val MALE_VOICE_MARKERS = setOf(
    "male",
    "masculine",
    "man",
)

internal fun SpeechResult.toEvent(utteranceId: String): SpeechEvent =
    when (this) {
        SpeechResult.Completed -> SpeechEvent.Completed(utteranceId)
        SpeechResult.Cancelled -> SpeechEvent.Cancelled(utteranceId)
        is SpeechResult.Failed -> SpeechEvent.Failed(utteranceId, error)
    }

/**
 * Drops voices that are not installed or whose language SpeechLanguage cannot map. On duplicate
 * ids the first is kept. Sorts by language, then offline before network (false sorts first), then
 * id.
 */
internal fun List<TextToSpeechVoice>.toDomainVoices(): List<SpeechVoice> =
    asSequence()
        .filter(TextToSpeechVoice::installed)
        .mapNotNull { voice ->
            SpeechLanguage.fromLanguageCode(voice.locale.language)?.let { language ->
                SpeechVoice(
                    voice.id,
                    language,
                    voice.locale.toLanguageTag(),
                    voice.requiresNetwork,
                    voice.inferredGender(),
                )
            }
        }
        .distinctBy(SpeechVoice::id)
        .sortedWith(
            compareBy<SpeechVoice>(
                { it.language },
                { it.requiresNetwork },
                { it.id },
            ),
        )
        .toList()

private fun TextToSpeechVoice.inferredGender(): SpeechVoiceGender {
    // Whole tokens are compared, so "female" never matches "male". For example,
    // "en-us-x-female-local" splits into en, us, x, female, local.
    val markers = sequenceOf(id)
        .plus(features.asSequence())
        .flatMap { value ->
            value
                .lowercase(Locale.ROOT)
                .split(NON_ALPHANUMERIC)
                .asSequence()
        }
        .filter(String::isNotBlank)
        .toSet()
    // Female is checked first, so a voice carrying both kinds of marker counts as FEMALE.
    return when {
        markers.any { it in FEMALE_VOICE_MARKERS } -> SpeechVoiceGender.FEMALE
        markers.any { it in MALE_VOICE_MARKERS } -> SpeechVoiceGender.MALE
        else -> SpeechVoiceGender.UNSPECIFIED
    }
}
