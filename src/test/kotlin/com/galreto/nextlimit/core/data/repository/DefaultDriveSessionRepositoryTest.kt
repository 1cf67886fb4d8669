package com.galreto.nextlimit.core.data.repository

import com.galreto.nextlimit.core.model.DriveSessionState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class DefaultDriveSessionRepositoryTest {
    @Test
    fun refusedTransitionKeepsTheSessionState() = runBlocking {
        val repository = DefaultDriveSessionRepository()
        repository.transitionTo(DriveSessionState.ACTIVE)
        assertEquals(DriveSessionState.IDLE, repository.sessionState.value)
        repository.transitionTo(DriveSessionState.STARTING)
        repository.transitionTo(DriveSessionState.ACTIVE)
        assertEquals(DriveSessionState.ACTIVE, repository.sessionState.value)
    }
}
