package com.galreto.nextlimit.service.driving

import kotlinx.coroutines.Job

/**
 * Jobs to join for a session: the [root] job and its [peerJobs].
 *
 * [callerBelongsToSession] tells whether the caller is part of the session.
 */
internal data class SessionJoinPlan(
    val root: Job,
    val peerJobs: List<Job>,
    val callerBelongsToSession: Boolean,
)
