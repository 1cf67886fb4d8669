/*
 * Keeps the driving session's runtime flags (whether a session is requested, a mute deadline and
 * the current trip's promotion progress) in a Preferences DataStore and exposes them as one flow.
 * Each write runs in a single edit transaction. Reads turn the whole preferences snapshot into a
 * DrivingSessionRuntimeState, with defaults for missing keys. Instants are stored as epoch
 * milliseconds, and a null value is stored by removing its key, so the read side maps absent keys
 * back to null.
 */
package com.galreto.nextlimit.service.driving

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.galreto.nextlimit.core.model.TripPromotionState
import java.io.IOException
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class DataStoreDrivingSessionRuntimeStore @Inject constructor(
    @param:DrivingSessionDataStore private val dataStore: DataStore<Preferences>,
) : DrivingSessionRuntimeStore {
    /**
     * An IOException while reading is replaced by empty preferences, so collectors get the
     * all-defaults state (no session, not muted, fresh promotion) instead of an error. Any other
     * exception is rethrown.
     */
    override val state: Flow<DrivingSessionRuntimeState> = dataStore.data
        .catch { error ->
            if (error is IOException) {
                emit(emptyPreferences())
            } else {
                throw error
            }
        }
        .map(::toRuntimeState)

    override suspend fun setSessionRequested(requested: Boolean) {
        dataStore.edit { preferences ->
            preferences[SESSION_REQUESTED] = requested
            // Ending the session clears every promotion key in the same edit, so the next session
            // starts from a default promotion state. The mute deadline is left as it is.
            if (!requested) {
                preferences.remove(PROMOTION_PLAYED)
                preferences.remove(PROMOTION_SKIPPED)
                preferences.remove(PROMOTION_VARIANT_ID)
                preferences.remove(PROMOTION_TRIP_STARTED_AT)
                preferences.remove(PROMOTION_ELIGIBLE_SINCE)
                preferences.remove(PROMOTION_DISTANCE_METERS)
            }
        }
    }

    override suspend fun setMutedUntil(mutedUntil: Instant?) {
        dataStore.edit { preferences ->
            if (mutedUntil == null) {
                preferences.remove(MUTED_UNTIL_EPOCH_MILLIS)
            } else {
                preferences[MUTED_UNTIL_EPOCH_MILLIS] = mutedUntil.toEpochMilli()
            }
        }
    }

    /**
     * Every promotion key is rewritten in one edit. A null variant id or instant removes its key,
     * so no stale value from an earlier trip survives.
     */
    override suspend fun setPromotionState(state: TripPromotionState) {
        dataStore.edit { preferences ->
            preferences[PROMOTION_PLAYED] = state.played
            preferences[PROMOTION_SKIPPED] = state.skipped
            preferences[PROMOTION_DISTANCE_METERS] = state.distanceMeters
            preferences.putOrRemove(PROMOTION_VARIANT_ID, state.selectedVariantId)
            preferences.putInstantOrRemove(PROMOTION_TRIP_STARTED_AT, state.tripStartedAt)
            preferences.putInstantOrRemove(PROMOTION_ELIGIBLE_SINCE, state.eligibleSince)
        }
    }

    private fun toRuntimeState(preferences: Preferences): DrivingSessionRuntimeState {
        // A missing or negative stored distance reads as 0.0; for example, a stored -5.0 yields
        // 0.0.
        val tripPromotionState = TripPromotionState(
            played = preferences[PROMOTION_PLAYED] ?: false,
            skipped = preferences[PROMOTION_SKIPPED] ?: false,
            selectedVariantId = preferences[PROMOTION_VARIANT_ID],
            tripStartedAt = preferences[PROMOTION_TRIP_STARTED_AT]?.let(Instant::ofEpochMilli),
            eligibleSince = preferences[PROMOTION_ELIGIBLE_SINCE]?.let(Instant::ofEpochMilli),
            distanceMeters = preferences[PROMOTION_DISTANCE_METERS]?.takeIf { it >= 0.0 } ?: 0.0,
        )
        return DrivingSessionRuntimeState(
            sessionRequested = preferences[SESSION_REQUESTED] ?: false,
            mutedUntil = preferences[MUTED_UNTIL_EPOCH_MILLIS]?.let(Instant::ofEpochMilli),
            promotion = tripPromotionState,
        )
    }

    /**
     * These strings are the names stored on disk, so renaming one leaves values already saved
     * under the old name unread.
     */
    private companion object {
        val SESSION_REQUESTED = booleanPreferencesKey("session_requested")
        val MUTED_UNTIL_EPOCH_MILLIS = longPreferencesKey("muted_until_epoch_millis")
        val PROMOTION_PLAYED = booleanPreferencesKey("promotion_played")
        val PROMOTION_SKIPPED = booleanPreferencesKey("promotion_skipped")
        val PROMOTION_VARIANT_ID = stringPreferencesKey("promotion_variant_id")
        val PROMOTION_TRIP_STARTED_AT = longPreferencesKey("promotion_trip_started_at")
        val PROMOTION_ELIGIBLE_SINCE = longPreferencesKey("promotion_eligible_since")
        val PROMOTION_DISTANCE_METERS = doublePreferencesKey("promotion_distance_meters")
    }
}

private fun MutablePreferences.putOrRemove(
    key: Preferences.Key<String>,
    value: String?,
) {
    if (value == null) remove(key) else set(key, value)
}

/**
 * The instant is stored as epoch milliseconds, matching Instant::ofEpochMilli in toRuntimeState,
 * so any precision below a millisecond is lost.
 */
private fun MutablePreferences.putInstantOrRemove(
    key: Preferences.Key<Long>,
    value: Instant?,
) {
    if (value == null) remove(key) else set(key, value.toEpochMilli())
}
