/*
 * Builds the WorkManager workers that a sync is made of; each does one kind of request through
 * SyncApi on the IO dispatcher. Upload workers post the JSON array stored under the preference
 * named by their kind, or post each saved picture. Download workers fetch the server's array for
 * their kind and merge it into that same preference. The kind string is both the preference key
 * and the path segment, so MomentRepository.KIND ties moment sync to what MomentRepository reads.
 */
package com.briverex.itime.service.worker.sync

import android.content.Context
import android.os.Environment
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.Utils
import com.briverex.itime.PreferenceProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import repository.MomentRepository

/** One request of the sync chain; a failed one throws, failing the worker and the rest of the chain. */
abstract class SyncRequestWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    abstract fun sync()

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        sync()
        Result.success()
    }
}

/** Sends the local items of [kind], kept as a JSON array under the preference of that name. */
abstract class UploadWorker(context: Context, params: WorkerParameters, private val kind: String) :
    SyncRequestWorker(context, params) {

    override fun sync() {
        // Read once here; if the preference was never set, an empty array is sent.
        val items by PreferenceProperty(kind, "[]")
        SyncApi.post("/sync/$kind", items.toByteArray())
    }
}

/** Merges the server's items of [kind] into the local ones by id; the server's copy wins. */
abstract class DownloadWorker(context: Context, params: WorkerParameters, private val kind: String) :
    SyncRequestWorker(context, params) {

    override fun sync() {
        var items by PreferenceProperty(kind, "[]")
        // Keyed by each item's id value, with local items inserted first. A server item with the
        // same id replaces the value but keeps the local position. For example, local [{id 1}, {id
        // 2}] with server [{id 2}, {id 3}] gives 1, then 2 (the server copy), then 3. An item
        // without an id throws before anything is written back.
        val merged = LinkedHashMap<Any, JSONObject>()
        for (json in listOf(items, SyncApi.get("/sync/$kind"))) {
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                merged[item.get("id")] = item
            }
        }
        items = JSONArray(merged.values).toString()
    }
}

/** Sends each picture the app saved (the widget pictures). */
class UploadImageWorker(context: Context, params: WorkerParameters) : SyncRequestWorker(context, params) {
    override fun sync() {
        // A missing pictures folder or an unreadable listing gives no files, so nothing is sent.
        // Every run sends all saved pictures again.
        val pictures = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.listFiles().orEmpty()
        for (picture in pictures) {
            SyncApi.post("/images/${picture.name}", picture.readBytes())
        }
    }
}

class UploadMomentWorker(context: Context, params: WorkerParameters) : UploadWorker(context, params, MomentRepository.KIND)
class UploadLabelWorker(context: Context, params: WorkerParameters) : UploadWorker(context, params, "labels")
class UploadAlertWorker(context: Context, params: WorkerParameters) : UploadWorker(context, params, "alerts")
class UploadTimeSpanWorker(context: Context, params: WorkerParameters) : UploadWorker(context, params, "timeSpans")
class DownloadMomentWorker(context: Context, params: WorkerParameters) : DownloadWorker(context, params, MomentRepository.KIND)
class DownloadLabelWorker(context: Context, params: WorkerParameters) : DownloadWorker(context, params, "labels")
class DownloadAlertWorker(context: Context, params: WorkerParameters) : DownloadWorker(context, params, "alerts")
class DownloadTimeSpanWorker(context: Context, params: WorkerParameters) : DownloadWorker(context, params, "timeSpans")
