/*
 * Performs blocking HTTP exchanges on the calling thread, so callers such as SyncRequestWorker
 * must run off the main thread. get decodes the reply as UTF-8 text, and post discards it.
 */
package com.briverex.itime.service.worker.sync

import com.briverex.itime.PreferenceProperty
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** HTTP to the sync server at the base URL that the "sync_server_url" setting holds. */
object SyncApi {
    /**
     * Read from preferences on every request, so a changed server address applies to the next
     * call.
     */
    private val baseUrl by PreferenceProperty("sync_server_url", "http://localhost:8080")

    fun get(path: String): String = request("GET", path, null).decodeToString()

    fun post(path: String, body: ByteArray) {
        request("POST", path, body)
    }

    /** Throws IOException unless the server answers 2xx. */
    private fun request(method: String, path: String, body: ByteArray?): ByteArray {
        // trimEnd drops trailing slashes from the base, so joining it with a path that starts with
        // a slash never gives a doubled slash.
        val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
            }
            if (connection.responseCode !in 200..299) {
                throw IOException("$method $path: HTTP ${connection.responseCode}")
            }
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }
}
