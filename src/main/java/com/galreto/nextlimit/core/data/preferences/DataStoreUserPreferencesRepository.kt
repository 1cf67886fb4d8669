/*
 * Maps DataStore Preferences to UserPreferences on read and back again on write, always through
 * UserPreferencesMapper.
 */
package com.galreto.nextlimit.core.data.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.UserPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * UserPreferences kept in a Preferences DataStore through UserPreferencesMapper. A file that
 * cannot be read gives the defaults.
 */
class DataStoreUserPreferencesRepository(
    private val dataStore: DataStore<Preferences>,
) : UserPreferencesRepository {
    /**
     * Only IOException is replaced by empty preferences, which the mapper turns into defaults; any
     * other error still reaches the collector.
     */
    override val preferences: Flow<UserPreferences> = dataStore.data
        .catch { error -> if (error is IOException) emit(emptyPreferences()) else throw error }
        .map(UserPreferencesMapper::fromPreferences)

    override suspend fun update(transform: (UserPreferences) -> UserPreferences) {
        // updateData runs this read-modify-write as one atomic step. The IOException fallback of
        // preferences does not apply here.
        dataStore.updateData { stored ->
            UserPreferencesMapper.toPreferences(transform(UserPreferencesMapper.fromPreferences(stored)))
        }
    }
}
