/*
 * Runs one sync pass as a background job: if SyncPolicy allows, it builds one-time requests for
 * the upload and download workers, enqueues them as one sequential chain, then polls the chain's
 * last request once a second until it finishes. Only when that last request succeeds is the
 * current time stored through PreferenceProperty, and every return path reports success.
 */
package com.briverex.itime.service.worker.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.await
import com.briverex.itime.PreferenceProperty
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import policy.SyncPolicy

class SyncWorker(val context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    private val TAG_UPLOAD = "upload"
    private val TAG_DOWNLOAD = "download"
    override suspend fun doWork(): Result = coroutineScope {
        // When syncing is not allowed, nothing is enqueued and the job still ends successfully.
        if (!SyncPolicy.canSync()) {
            return@coroutineScope Result.success()
        }

        // Every request carries the shared "upload" or "download" tag, so each group can be looked
        // up by tag.
        val upImage = OneTimeWorkRequest.Builder(UploadImageWorker::class.java)
            .addTag(TAG_UPLOAD)
            .build()
        val upMoment = OneTimeWorkRequest.Builder(UploadMomentWorker::class.java)
            .addTag(TAG_UPLOAD)
            .build()
        val upLabel = OneTimeWorkRequest.Builder(UploadLabelWorker::class.java)
            .addTag(TAG_UPLOAD)
            .build()
        val upAlert = OneTimeWorkRequest.Builder(UploadAlertWorker::class.java)
            .addTag(TAG_UPLOAD)
            .build()
        val upTimeSpan = OneTimeWorkRequest.Builder(UploadTimeSpanWorker::class.java)
            .addTag(TAG_UPLOAD)
            .build()
        // -- 下載
        val downMoment = OneTimeWorkRequest.Builder(DownloadMomentWorker::class.java)
            .addTag(TAG_DOWNLOAD)
            .build()
        val downLabel = OneTimeWorkRequest.Builder(DownloadLabelWorker::class.java)
            .addTag(TAG_DOWNLOAD)
            .build()
        val downAlert = OneTimeWorkRequest.Builder(DownloadAlertWorker::class.java)
            .addTag(TAG_DOWNLOAD)
            .build()
        val downTimeSpan = OneTimeWorkRequest.Builder(DownloadTimeSpanWorker::class.java)
            .addTag(TAG_DOWNLOAD)
            .build()

        // Chain order is image upload, the four downloads, then the other four uploads; each step
        // starts only after the one before it succeeds.
        val operation = WorkManager.getInstance(context)
            // upload
            .beginWith(upImage)
            // download
            .then(downMoment).then(downAlert).then(downLabel).then(downTimeSpan)
            // upload
            .then(upMoment).then(upLabel).then(upAlert).then(upTimeSpan)
            .enqueue()
        // This only waits for the chain to be enqueued, not run, hence the polling loop below.
        operation.await()
        // wait for the chain's end; a failed chain keeps the last sync time
        var last: WorkInfo.State
        do {
            delay(1000)
            // upTimeSpan ends the chain, so its state stands for the whole run; if an earlier step
            // fails, WorkManager also marks the later steps failed, so the loop still ends.
            last = WorkManager.getInstance(context).getWorkInfoById(upTimeSpan.id).await().state
        } while (!last.isFinished)
        if (last != WorkInfo.State.SUCCEEDED) return@coroutineScope Result.success()

        // remember when the sync chain last finished
        val now = org.joda.time.DateTime.now().millis
        // The delegated local reads and writes the preference, with now as its default.
        var lastSyncAt: Long by PreferenceProperty("Wangie0g", now)
        lastSyncAt = now
        Result.success()
    }
}
