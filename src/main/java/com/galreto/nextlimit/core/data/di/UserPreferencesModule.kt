/*
 * Builds one preferences DataStore over the user_preferences file and wraps it in the repository
 * that settings are read and written through.
 */
package com.galreto.nextlimit.core.data.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import com.galreto.nextlimit.core.data.preferences.DataStoreUserPreferencesRepository
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object UserPreferencesModule {
    /**
     * Name passed to preferencesDataStoreFile, which adds the preferences file extension and
     * places the file in the app's private files directory.
     */
    private const val USER_PREFERENCES_FILE = "user_preferences"

    /**
     * The singleton scope matters here, because DataStore allows only one active instance per file
     * in a process.
     */
    @Provides
    @Singleton
    fun provideUserPreferencesDataStore(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create(produceFile = { context.preferencesDataStoreFile(USER_PREFERENCES_FILE) })

    @Provides
    @Singleton
    fun provideUserPreferencesRepository(dataStore: DataStore<Preferences>): UserPreferencesRepository =
        DataStoreUserPreferencesRepository(dataStore)
}
