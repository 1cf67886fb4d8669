/*
 * Preferences are read as a Flow and changed through a transform that receives the stored value
 * and returns the new one.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.UserPreferences
import kotlinx.coroutines.flow.Flow

interface UserPreferencesRepository {
    val preferences: Flow<UserPreferences>

    /**
     * Applies [transform] to the stored preferences; a failed write throws IOException.
     */
    suspend fun update(transform: (UserPreferences) -> UserPreferences)
}
