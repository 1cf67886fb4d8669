/*
 * Each key's string is the identity under which the value is stored on disk. A Kotlin property can
 * be renamed freely, but changing its string leaves the old stored value unread, and the field
 * falls back to whatever the mapper uses when a key is absent. The key's type also fixes how the
 * value is stored, so changing the type of a key that already holds data puts the new type under a
 * name that holds the old one.
 */
package com.galreto.nextlimit.core.data.preferences

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * One DataStore key per persisted field, named like the field. Enums are stored by name.
 */
internal object UserPreferencesKeys {
    /**
     * Boolean flags are stored as DataStore booleans, each under its own name.
     */
    val voiceAnnouncementsEnabled: Preferences.Key<Boolean> = booleanPreferencesKey("voiceAnnouncementsEnabled")
    val developerMessagesEnabled: Preferences.Key<Boolean> = booleanPreferencesKey("developerMessagesEnabled")
    /**
     * Stored as an Int index.
     */
    val developerMessageVariantIndex: Preferences.Key<Int> = intPreferencesKey("developerMessageVariantIndex")
    val announceSpeedReductions: Preferences.Key<Boolean> = booleanPreferencesKey("announceSpeedReductions")
    val announceSpeedIncreases: Preferences.Key<Boolean> = booleanPreferencesKey("announceSpeedIncreases")
    val currentSpeedLimitReminderEnabled: Preferences.Key<Boolean> = booleanPreferencesKey("currentSpeedLimitReminderEnabled")
    val currentSpeedLimitReminderIntervalMinutes: Preferences.Key<Int> = intPreferencesKey("currentSpeedLimitReminderIntervalMinutes")
    /**
     * These values are kept as Double, so a change to Float or Int would need a new key name.
     */
    val minimumConfidence: Preferences.Key<Double> = doublePreferencesKey("minimumConfidence")
    val baseLeadTimeSeconds: Preferences.Key<Double> = doublePreferencesKey("baseLeadTimeSeconds")
    val minimumLeadDistanceMeters: Preferences.Key<Double> = doublePreferencesKey("minimumLeadDistanceMeters")
    val maximumLeadDistanceMeters: Preferences.Key<Double> = doublePreferencesKey("maximumLeadDistanceMeters")
    val significantReductionKmh: Preferences.Key<Int> = intPreferencesKey("significantReductionKmh")
    /**
     * The declaration spans two lines, but its string matches the property name like every other
     * key.
     */
    val significantReductionExtraLeadTimeSeconds: Preferences.Key<Double> =
        doublePreferencesKey("significantReductionExtraLeadTimeSeconds")
    val secondWarningEnabled: Preferences.Key<Boolean> = booleanPreferencesKey("secondWarningEnabled")
    /**
     * Stored as the enum constant's name, so renaming a constant changes the text that gets
     * written, and values already saved under the old name stay as they are.
     */
    val audioBehavior: Preferences.Key<String> = stringPreferencesKey("audioBehavior")
    val speechStyle: Preferences.Key<String> = stringPreferencesKey("speechStyle")
    /**
     * Kept as a plain string.
     */
    val speechLanguage: Preferences.Key<String> = stringPreferencesKey("speechLanguage")
    val applicationLanguageSelected: Preferences.Key<Boolean> = booleanPreferencesKey("applicationLanguageSelected")
    val speechVoiceId: Preferences.Key<String> = stringPreferencesKey("speechVoiceId")
    val speechRate: Preferences.Key<Double> = doublePreferencesKey("speechRate")
    val keepDrivingScreenOn: Preferences.Key<Boolean> = booleanPreferencesKey("keepDrivingScreenOn")
    val extraDimEnabled: Preferences.Key<Boolean> = booleanPreferencesKey("extraDimEnabled")
    val autoOpenDrivingScreen: Preferences.Key<Boolean> = booleanPreferencesKey("autoOpenDrivingScreen")
    val showCurrentRoad: Preferences.Key<Boolean> = booleanPreferencesKey("showCurrentRoad")
    val hapticOnCriticalError: Preferences.Key<Boolean> = booleanPreferencesKey("hapticOnCriticalError")
    val onboardingCompleted: Preferences.Key<Boolean> = booleanPreferencesKey("onboardingCompleted")
    val locationPermissionRequested: Preferences.Key<Boolean> = booleanPreferencesKey("locationPermissionRequested")
    /**
     * The debug settings persist like any other key, in the same DataStore.
     */
    val debugFakeProviderEnabled: Preferences.Key<Boolean> = booleanPreferencesKey("debugFakeProviderEnabled")
    /**
     * Stored as an Int.
     */
    val debugSimulationSpeedKph: Preferences.Key<Int> = intPreferencesKey("debugSimulationSpeedKph")
    val debugDiagnosticOverlayEnabled: Preferences.Key<Boolean> = booleanPreferencesKey("debugDiagnosticOverlayEnabled")
    val offlineAutomaticUpdatesEnabled: Preferences.Key<Boolean> = booleanPreferencesKey("offlineAutomaticUpdatesEnabled")
    /**
     * Holds an OfflineUpdateNetworkPolicy constant name, from which constraints() picks the
     * required network type.
     */
    val offlineUpdateNetworkPolicy: Preferences.Key<String> = stringPreferencesKey("offlineUpdateNetworkPolicy")
}
