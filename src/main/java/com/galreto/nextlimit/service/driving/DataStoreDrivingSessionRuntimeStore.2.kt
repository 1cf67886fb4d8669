package com.galreto.nextlimit.service.driving

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import java.time.Instant

/**
 * A null value deletes the key, so a cleared field leaves no stale stored value behind.
 */
private fun MutablePreferences.putOrRemove(
    key: Preferences.Key<String>,
    value: String?,
) {
    if (value == null) remove(key) else set(key, value)
}

private fun MutablePreferences.putInstantOrRemove(
    key: Preferences.Key<Long>,
    value: Instant?,
) {
    // Stored as epoch milliseconds, so any sub-millisecond precision is lost.
    if (value == null) remove(key) else set(key, value.toEpochMilli())
}
