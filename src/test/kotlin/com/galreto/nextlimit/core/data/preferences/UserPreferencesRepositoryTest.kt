/*
 * Checks that user preferences survive a write and read through DataStore. It also checks that
 * missing or invalid stored values map back to the defaults of UserPreferences.
 */
package com.galreto.nextlimit.core.data.preferences

import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.di.UserPreferencesModule
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.UserPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class UserPreferencesRepositoryTest {
    @Test
    fun updatesRoundTripThroughDataStore() = runBlocking {
        // Builds the DataStore and the repository with the same module functions the app uses.
        val dataStore = UserPreferencesModule.provideUserPreferencesDataStore(ApplicationProvider.getApplicationContext())
        val repository = UserPreferencesModule.provideUserPreferencesRepository(dataStore)
        // Changes five fields of different kinds, a boolean, an int, a double, an enum and a
        // string, so each stored type is exercised.
        repository.update {
            it.copy(
                voiceAnnouncementsEnabled = false,
                debugSimulationSpeedKph = 120,
                speechRate = 0.9,
                audioBehavior = AudioBehavior.PAUSE_MEDIA,
                speechVoiceId = "fr-fr-x-local",
            )
        }
        val expected = UserPreferences(
            voiceAnnouncementsEnabled = false,
            debugSimulationSpeedKph = 120,
            speechRate = 0.9,
            audioBehavior = AudioBehavior.PAUSE_MEDIA,
            speechVoiceId = "fr-fr-x-local",
        )
        // The first read after the update must carry all five changes and the defaults everywhere
        // else.
        assertEquals(expected, repository.preferences.first())
    }

    @Test
    fun missingOrInvalidStoredValuesReadAsDefaults() {
        val defaults = UserPreferences()
        // An empty store reads as the defaults.
        assertEquals(defaults, UserPreferencesMapper.fromPreferences(mutablePreferencesOf()))
        // Each value is stored with its proper type but is out of range, a name the mapper
        // rejects, blank, negative or zero; each one is expected to fall back to its default.
        val invalid = mutablePreferencesOf(
            UserPreferencesKeys.speechRate to 5.0,
            UserPreferencesKeys.audioBehavior to "LOUD",
            UserPreferencesKeys.speechVoiceId to "  ",
            UserPreferencesKeys.developerMessageVariantIndex to -1,
            UserPreferencesKeys.currentSpeedLimitReminderIntervalMinutes to 0,
        )
        assertEquals(defaults, UserPreferencesMapper.fromPreferences(invalid))
    }
}
