/*
 * Keeps pending community road reports and votes as JSON lists in app-private files and uploads
 * them through the remote source from one uniquely named WorkManager job. submit and vote rewrite
 * their file under the shared mutex, then schedule an upload. uploadPending reads a snapshot under
 * the lock, sends each item outside it, and removes only items that were sent.
 */
package com.galreto.nextlimit.core.data.road

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.gson.reflect.TypeToken
import com.galreto.nextlimit.core.domain.CommunityReportRepository
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.model.CommunityReportStatus
import com.galreto.nextlimit.core.model.CommunityReportVote
import com.galreto.nextlimit.core.model.CommunityRoadReport
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.Instant
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class FileCommunityReportRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val dispatchers: DispatcherProvider,
    private val remoteSource: CommunityReportRemoteSource,
    private val workManager: WorkManager
) : CommunityReportRepository {

    private val reportFile = File(context.filesDir, "road-data/community/pending-reports.json")
    private val voteFile = File(context.filesDir, "road-data/community/pending-votes.json")

    override suspend fun submit(report: CommunityRoadReport): CommunityRoadReport = withContext(dispatchers.io) {
        val stored = report.copy(status = CommunityReportStatus.PENDING)
        mutex.withLock {
            // Drops any stored report with the same id, so a resubmitted report replaces the old
            // one instead of being duplicated.
            writeReports(readReports().filterNot { it.id == report.id } + stored)
        }
        scheduleUpload()
        stored
    }

    override suspend fun pending(): List<CommunityRoadReport> = withContext(dispatchers.io) {
        mutex.withLock { readReports() }
    }

    override suspend fun vote(
        eventId: String,
        vote: CommunityReportVote,
        observedAt: Instant
    ) = withContext(dispatchers.io) {
        mutex.withLock {
            // Votes are keyed by eventId, so a newer vote for an event replaces the older one.
            // Each vote gets a fresh UUID, which uploadPending uses to remove exactly the entry it
            // sent.
            writeVotes(
                readVotes().filterNot { it.eventId == eventId } +
                    PendingCommunityVote(
                        id = UUID.randomUUID().toString(),
                        eventId = eventId,
                        vote = vote,
                        observedAt = observedAt
                    )
            )
        }
        scheduleUpload()
    }

    suspend fun uploadPending(): Boolean = withContext(dispatchers.io) {
        // Returns false without touching the files, so pending data stays until the remote source
        // is configured.
        if (!remoteSource.isConfigured) return@withContext false
        var allSucceeded = true
        // The lock covers only the read, so the network calls below do not block submit or vote.
        mutex.withLock { readReports() }.forEach { report ->
            val uploaded = runCatching { remoteSource.submit(report) }
                .onFailure { if (it is CancellationException) throw it }.isSuccess
            if (uploaded) {
                // Re-reads the file before filtering, so reports added or replaced during the
                // upload are kept.
                mutex.withLock { writeReports(readReports().filterNot { it.id == report.id }) }
            } else {
                allSucceeded = false
            }
        }
        mutex.withLock { readVotes() }.forEach { vote ->
            val uploaded = runCatching {
                remoteSource.vote(vote.eventId, vote.vote, vote.observedAt)
            }.onFailure { if (it is CancellationException) throw it }.isSuccess
            if (uploaded) {
                // Filtering by vote id keeps a replacement vote for the same event that was stored
                // while this one was being sent.
                mutex.withLock { writeVotes(readVotes().filterNot { it.id == vote.id }) }
            } else {
                allSucceeded = false
            }
        }
        // True only when every item was sent, including when nothing was pending.
        allSucceeded
    }

    internal fun scheduleUpload() {
        // Nothing is queued when unconfigured; stored items wait for a later call.
        if (!remoteSource.isConfigured) return
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val request = OneTimeWorkRequest.Builder(CommunityReportUploadWorker::class.java)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.MINUTES)
            .build()
        // APPEND_OR_REPLACE chains this request after unfinished work under the same name, or
        // replaces that work if it failed or was cancelled.
        workManager.enqueueUniqueWork(
            UNIQUE_UPLOAD_WORK,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            request
        )
    }

    internal val mutex = Mutex()

    internal fun readReports(): List<CommunityRoadReport> =
        readList(reportFile)

    internal fun writeReports(entries: List<CommunityRoadReport>) =
        writeList(reportFile, entries)

    private fun readVotes(): List<PendingCommunityVote> =
        readList(voteFile)

    private fun writeVotes(entries: List<PendingCommunityVote>) =
        writeList(voteFile, entries)

    private inline fun <reified T> readList(file: File): List<T> {
        if (!file.isFile) return emptyList()
        // The reified T lets Gson know the element type of the list.
        val type = object : TypeToken<List<T>>() {}.type
        // A file that cannot be read or parsed yields an empty list.
        return runCatching {
            dynamicRoadDataGson.fromJson<List<T>>(file.readText(), type)
        }.getOrDefault(emptyList())
    }

    // Writes to a staging file first, then moves or copies it over the target.
    private fun writeList(file: File, entries: List<*>) {
        file.parentFile?.mkdirs()
        // For example, pending-votes.json is staged as pending-votes.json.staging in the same
        // folder.
        val temporary = File(file.parentFile, "${file.name}.staging")
        temporary.writeText(dynamicRoadDataGson.toJson(entries))
        // Rename is tried first. If it fails, the file is copied over the target and the staging
        // file is deleted, and check throws if that delete returns false.
        check(temporary.renameTo(file) || temporary.copyTo(file, overwrite = true).let { temporary.delete() }) {
            "Unable to persist pending community data"
        }
    }

    private companion object {
        /**
         * One shared name for all enqueued uploads, so they run in sequence.
         */
        const val UNIQUE_UPLOAD_WORK = "community-road-data-upload"
    }
}
