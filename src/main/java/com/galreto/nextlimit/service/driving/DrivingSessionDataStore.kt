package com.galreto.nextlimit.service.driving

import javax.inject.Qualifier

/**
 * Marks the driving session's own DataStore, kept apart from the user preferences DataStore.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class DrivingSessionDataStore
