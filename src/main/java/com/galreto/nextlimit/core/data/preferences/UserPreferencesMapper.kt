/*
 * Converts between a DataStore Preferences snapshot and the UserPreferences model in both
 * directions. Reading starts from a default UserPreferences and replaces each field with its
 * stored value only when the key is present and holds the expected type; otherwise the field keeps
 * its default. Enums are stored by name, and the nested announcement policy is spread over flat
 * keys and rebuilt as one unit. Speech rate and simulation speed are kept only if constructing
 * UserPreferences with them succeeds. Both directions must use the same UserPreferencesKeys entry
 * and value type for a field, or values written by toPreferences will read back as defaults.
 */
package com.galreto.nextlimit.core.data.preferences

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.mutablePreferencesOf

import com.galreto.nextlimit.core.model.AnnouncementPolicy
import com.galreto.nextlimit.core.model.AnnouncementTiming
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.UserPreferences

/**
 * Holds no state, so fromPreferences and toPreferences can be called in any order and from any
 * thread that owns its own Preferences instance.
 */
internal object UserPreferencesMapper {
    /**
     * Each field falls back on its own, so one missing, mistyped or rejected key does not discard
     * the rest of the stored settings.
     */
    fun fromPreferences(preferences: Preferences): UserPreferences {
        // This default instance supplies every fallback below, and any UserPreferences field not
        // named in the copy keeps the value it has here.
        val defaults = UserPreferences()
        return defaults.copy(
            voiceAnnouncementsEnabled = preferences.valueOrDefault(
                UserPreferencesKeys.voiceAnnouncementsEnabled,
                defaults.voiceAnnouncementsEnabled,
            ),
            developerMessagesEnabled = preferences.valueOrDefault(
                UserPreferencesKeys.developerMessagesEnabled,
                defaults.developerMessagesEnabled,
            ),
            developerMessageVariantIndex = preferences.validDeveloperMessageVariantIndexOrDefault(
                defaults = defaults,
            ),
            announcementPolicy = preferences.toAnnouncementPolicy(defaults.announcementPolicy),
            audioBehavior = preferences.enumValueOrDefault(
                key = UserPreferencesKeys.audioBehavior,
                default = defaults.audioBehavior,
            ),
            speechStyle = preferences.enumValueOrDefault(
                key = UserPreferencesKeys.speechStyle,
                default = defaults.speechStyle,
            ),
            speechLanguage = preferences.enumValueOrDefault(
                key = UserPreferencesKeys.speechLanguage,
                default = defaults.speechLanguage,
            ),
            applicationLanguageSelected = preferences.valueOrDefault(
                UserPreferencesKeys.applicationLanguageSelected,
                defaults.applicationLanguageSelected,
            ),
            speechVoiceId = preferences.nonBlankStringOrNull(UserPreferencesKeys.speechVoiceId),
            speechRate = preferences.validSpeechRateOrDefault(defaults = defaults),
            keepDrivingScreenOn = preferences.valueOrDefault(
                UserPreferencesKeys.keepDrivingScreenOn,
                defaults.keepDrivingScreenOn,
            ),
            extraDimEnabled = preferences.valueOrDefault(
                UserPreferencesKeys.extraDimEnabled,
                defaults.extraDimEnabled,
            ),
            autoOpenDrivingScreen = preferences.valueOrDefault(
                UserPreferencesKeys.autoOpenDrivingScreen,
                defaults.autoOpenDrivingScreen,
            ),
            showCurrentRoad = preferences.valueOrDefault(
                UserPreferencesKeys.showCurrentRoad,
                defaults.showCurrentRoad,
            ),
            hapticOnCriticalError = preferences.valueOrDefault(
                UserPreferencesKeys.hapticOnCriticalError,
                defaults.hapticOnCriticalError,
            ),
            onboardingCompleted = preferences.valueOrDefault(
                UserPreferencesKeys.onboardingCompleted,
                defaults.onboardingCompleted,
            ),
            locationPermissionRequested = preferences.valueOrDefault(
                UserPreferencesKeys.locationPermissionRequested,
                defaults.locationPermissionRequested,
            ),
            debugFakeProviderEnabled = preferences.valueOrDefault(
                UserPreferencesKeys.debugFakeProviderEnabled,
                defaults.debugFakeProviderEnabled,
            ),
            debugSimulationSpeedKph = preferences.validSimulationSpeedOrDefault(defaults = defaults),
            debugDiagnosticOverlayEnabled = preferences.valueOrDefault(
                UserPreferencesKeys.debugDiagnosticOverlayEnabled,
                defaults.debugDiagnosticOverlayEnabled,
            ),
            offlineAutomaticUpdatesEnabled = preferences.valueOrDefault(
                UserPreferencesKeys.offlineAutomaticUpdatesEnabled,
                defaults.offlineAutomaticUpdatesEnabled,
            ),
            offlineUpdateNetworkPolicy = preferences.enumValueOrDefault(
                key = UserPreferencesKeys.offlineUpdateNetworkPolicy,
                default = defaults.offlineUpdateNetworkPolicy,
            ),
        )
    }

    /**
     * Booleans and numbers are written as they are, minimumConfidence as its raw value, and enums
     * as their name strings, which enumValueOrDefault later resolves back to constants.
     */
    fun toPreferences(userPreferences: UserPreferences): Preferences = mutablePreferencesOf(
        UserPreferencesKeys.voiceAnnouncementsEnabled to userPreferences.voiceAnnouncementsEnabled,
        UserPreferencesKeys.developerMessagesEnabled to userPreferences.developerMessagesEnabled,
        UserPreferencesKeys.developerMessageVariantIndex to userPreferences.developerMessageVariantIndex,
        UserPreferencesKeys.announceSpeedReductions to userPreferences.announcementPolicy.announceSpeedReductions,
        UserPreferencesKeys.announceSpeedIncreases to userPreferences.announcementPolicy.announceSpeedIncreases,
        UserPreferencesKeys.currentSpeedLimitReminderEnabled to userPreferences.announcementPolicy.currentSpeedLimitReminderEnabled,
        UserPreferencesKeys.currentSpeedLimitReminderIntervalMinutes to userPreferences.announcementPolicy.currentSpeedLimitReminderIntervalMinutes,
        UserPreferencesKeys.minimumConfidence to userPreferences.announcementPolicy.minimumConfidence.value,
        UserPreferencesKeys.baseLeadTimeSeconds to userPreferences.announcementPolicy.baseLeadTimeSeconds,
        UserPreferencesKeys.minimumLeadDistanceMeters to userPreferences.announcementPolicy.minimumLeadDistanceMeters,
        UserPreferencesKeys.maximumLeadDistanceMeters to userPreferences.announcementPolicy.maximumLeadDistanceMeters,
        UserPreferencesKeys.significantReductionKmh to userPreferences.announcementPolicy.significantReductionKmh,
        UserPreferencesKeys.significantReductionExtraLeadTimeSeconds to
            userPreferences.announcementPolicy.significantReductionExtraLeadTimeSeconds,
        UserPreferencesKeys.secondWarningEnabled to userPreferences.announcementPolicy.secondWarningEnabled,
        UserPreferencesKeys.audioBehavior to userPreferences.audioBehavior.name,
        UserPreferencesKeys.speechStyle to userPreferences.speechStyle.name,
        UserPreferencesKeys.speechLanguage to userPreferences.speechLanguage.name,
        UserPreferencesKeys.applicationLanguageSelected to userPreferences.applicationLanguageSelected,
        UserPreferencesKeys.speechRate to userPreferences.speechRate,
        UserPreferencesKeys.keepDrivingScreenOn to userPreferences.keepDrivingScreenOn,
        UserPreferencesKeys.extraDimEnabled to userPreferences.extraDimEnabled,
        UserPreferencesKeys.autoOpenDrivingScreen to userPreferences.autoOpenDrivingScreen,
        UserPreferencesKeys.showCurrentRoad to userPreferences.showCurrentRoad,
        UserPreferencesKeys.hapticOnCriticalError to userPreferences.hapticOnCriticalError,
        UserPreferencesKeys.onboardingCompleted to userPreferences.onboardingCompleted,
        UserPreferencesKeys.locationPermissionRequested to userPreferences.locationPermissionRequested,
        UserPreferencesKeys.debugFakeProviderEnabled to userPreferences.debugFakeProviderEnabled,
        UserPreferencesKeys.debugSimulationSpeedKph to userPreferences.debugSimulationSpeedKph,
        UserPreferencesKeys.debugDiagnosticOverlayEnabled to userPreferences.debugDiagnosticOverlayEnabled,
        UserPreferencesKeys.offlineAutomaticUpdatesEnabled to userPreferences.offlineAutomaticUpdatesEnabled,
        UserPreferencesKeys.offlineUpdateNetworkPolicy to userPreferences.offlineUpdateNetworkPolicy.name,
    ).apply {
        // speechVoiceId is added only when it is non-null, because the pairs above cannot hold a
        // null; a null voice leaves the key absent, and nonBlankStringOrNull then reads it back as
        // null.
        userPreferences.speechVoiceId?.let { this[UserPreferencesKeys.speechVoiceId] = it }
    }

    /**
     * The whole policy is built inside one runCatching, so if the AnnouncementPolicy,
     * ProviderConfidence or AnnouncementTiming code throws for any stored value, every policy
     * field reverts to the default together rather than only the offending one.
     */
    private fun Preferences.toAnnouncementPolicy(default: AnnouncementPolicy): AnnouncementPolicy =
        runCatching {
            // baseLeadTimeSeconds goes through AnnouncementTiming.fromBaseLeadTimeSeconds and the
            // policy keeps that factory's baseLeadTimeSeconds, not the raw stored number; if the
            // factory throws, the whole policy falls back as described above.
            AnnouncementPolicy(
                announceSpeedReductions = valueOrDefault(UserPreferencesKeys.announceSpeedReductions, default.announceSpeedReductions),
                announceSpeedIncreases = valueOrDefault(UserPreferencesKeys.announceSpeedIncreases, default.announceSpeedIncreases),
                currentSpeedLimitReminderEnabled = valueOrDefault(
                    key = UserPreferencesKeys.currentSpeedLimitReminderEnabled,
                    default = default.currentSpeedLimitReminderEnabled,
                ),
                currentSpeedLimitReminderIntervalMinutes = valueOrDefault(
                    key = UserPreferencesKeys.currentSpeedLimitReminderIntervalMinutes,
                    default = default.currentSpeedLimitReminderIntervalMinutes,
                ),
                minimumConfidence = ProviderConfidence(
                    valueOrDefault(UserPreferencesKeys.minimumConfidence, default.minimumConfidence.value),
                ),
                baseLeadTimeSeconds = AnnouncementTiming.fromBaseLeadTimeSeconds(
                    valueOrDefault(UserPreferencesKeys.baseLeadTimeSeconds, default.baseLeadTimeSeconds),
                ).baseLeadTimeSeconds,
                minimumLeadDistanceMeters = valueOrDefault(UserPreferencesKeys.minimumLeadDistanceMeters, default.minimumLeadDistanceMeters),
                maximumLeadDistanceMeters = valueOrDefault(UserPreferencesKeys.maximumLeadDistanceMeters, default.maximumLeadDistanceMeters),
                significantReductionKmh = valueOrDefault(UserPreferencesKeys.significantReductionKmh, default.significantReductionKmh),
                significantReductionExtraLeadTimeSeconds = valueOrDefault(
                    key = UserPreferencesKeys.significantReductionExtraLeadTimeSeconds,
                    default = default.significantReductionExtraLeadTimeSeconds,
                ),
                secondWarningEnabled = valueOrDefault(UserPreferencesKeys.secondWarningEnabled, default.secondWarningEnabled),
            )
        }.getOrDefault(default)

    // The persisted value is kept only if UserPreferences accepts it when copied.
    private fun Preferences.validSpeechRateOrDefault(defaults: UserPreferences): Double {
        val persisted = valueOrDefault(UserPreferencesKeys.speechRate, defaults.speechRate)
        // The copied instance is discarded and only whether the copy succeeded matters. If the
        // copy throws for a stored rate, defaults.speechRate is returned instead. A missing key
        // yields the default rate, which the same check also runs on.
        return if (runCatching { defaults.copy(speechRate = persisted) }.isSuccess) persisted else defaults.speechRate
    }

    /**
     * Uses the same check as the speech rate: the stored speed is kept only if copying the
     * defaults with it does not throw.
     */
    private fun Preferences.validSimulationSpeedOrDefault(defaults: UserPreferences): Int {
        val persisted = valueOrDefault(
            UserPreferencesKeys.debugSimulationSpeedKph,
            defaults.debugSimulationSpeedKph,
        )
        // The defaults object is reused only as a validator here, and the copy it produces is
        // thrown away.
        return if (runCatching { defaults.copy(debugSimulationSpeedKph = persisted) }.isSuccess) {
            persisted
        } else {
            defaults.debugSimulationSpeedKph
        }
    }

    /**
     * Unlike the two checks above, this one does not ask UserPreferences to validate the value and
     * applies only a lower bound.
     */
    private fun Preferences.validDeveloperMessageVariantIndexOrDefault(defaults: UserPreferences): Int {
        val persisted = valueOrDefault(
            UserPreferencesKeys.developerMessageVariantIndex,
            defaults.developerMessageVariantIndex,
        )
        // Only negative values are replaced. A stored -1 gives the default index, while a stored 7
        // is returned as 7 even if no variant with that index exists.
        return persisted.takeIf { it >= 0 } ?: defaults.developerMessageVariantIndex
    }

    /**
     * There is no default here, so a missing key, a value of another type or a blank or
     * whitespace-only string all give null.
     */
    private fun Preferences.nonBlankStringOrNull(key: Preferences.Key<String>): String? =
        runCatching { asMap()[key] as? String }.getOrNull()?.takeIf(String::isNotBlank)

    /**
     * The reified type lets as? T check the stored value's runtime type. A value stored as an Int
     * under a key typed for Double fails the cast, gives null, and falls back to default instead
     * of throwing.
     */
    private inline fun <reified T> Preferences.valueOrDefault(key: Preferences.Key<T>, default: T): T =
        runCatching { asMap()[key] as? T }.getOrNull() ?: default

    /**
     * Enums are persisted as their name string, so this reads the string (with default.name as the
     * fallback) and converts it back to a constant.
     */
    private inline fun <reified T : Enum<T>> Preferences.enumValueOrDefault(
        key: Preferences.Key<String>,
        default: T,
    ): T = runCatching {
        // enumValueOf matches names exactly and throws for an unknown name. That exception is
        // caught, so a stored name that is no longer a constant of T, or differs only in case,
        // yields default.
        enumValueOf<T>(valueOrDefault(key, default.name))
    }.getOrDefault(default)
}
