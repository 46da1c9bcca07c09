/*
 * Runs SyncWorker under Robolectric against a SyncServer on loopback and checks what the sync
 * chain uploads and downloads. Each test starts or awaits a run through sync(). That helper idles
 * until the run finishes, then collects the states of all work tagged upload or download. It
 * prunes finished work afterwards, so the next call counts only its own chain. Preferences hold
 * the server URL, written in init, plus the moments and the last-sync time that the assertions
 * read.
 */
package com.briverex.itime.service

import android.net.ConnectivityManager
import android.os.Environment
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo.State
import androidx.work.WorkManager
import com.briverex.itime.App
import com.briverex.itime.PreferenceProperty
import com.briverex.itime.idleUntil
import com.briverex.itime.service.worker.sync.SyncApi
import com.briverex.itime.service.worker.sync.SyncWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import repository.MomentRepository
import syncserver.SyncServer
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SyncWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val workManager = WorkManager.getInstance(app)
    /**
     * Port 0 lets the OS pick a free port. The server starts as the instance is built and is
     * stopped in stopServer.
     */
    private val server = SyncServer(0).apply { start() }
    private val serverUrl = "http://localhost:${server.port}"
    private val preferences = app.getSharedPreferences(PreferenceProperty.NAME, 0)
    private var moments by PreferenceProperty(MomentRepository.KIND, "[]")
    /**
     * The key is used as it stands. The value stays -1 after runs that fail or queue nothing, as
     * the offline test asserts.
     */
    private val lastSyncAt by PreferenceProperty("Wangie0g", -1L)

    init {
        // commit() writes synchronously, so the URL is stored before any worker of this test reads
        // it.
        preferences.edit().putString("sync_server_url", serverUrl).commit()
    }

    @After
    fun stopServer() = server.stop()

    /** Waits for [run] of SyncWorker, which waits for the chain it queued; returns the chain's states. */
    private fun sync(run: () -> State = { OneTimeWorkRequest.from(SyncWorker::class.java).also { workManager.enqueue(it) }
        .let { { workManager.getWorkInfoById(it.id).get().state } } }()): List<State> {
        // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so a failing run also ends the
        // wait.
        idleUntil { run().isFinished }
        // Pruning removes finished work, so a second sync() in the same test does not count the
        // first chain's nine entries again.
        return listOf("upload", "download").flatMap { workManager.getWorkInfosByTag(it).get() }.map { it.state }.also { workManager.pruneWork() }
    }

    @Test
    fun startRunSyncs_secondDeviceReceivesMoments() {
        // Moments are kept as JSON in preferences; this one must reach the server and come back.
        moments = """[{"id":1,"title":"生日","date":"2030-05-20"}]"""
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "widget_1.png").writeText("picture")
        // The labels go straight to the server, so the download half has data this device never
        // held.
        SyncApi.post("/sync/labels", """[{"id":7,"name":"家"}]""".toByteArray())

        // the run that App queued at start
        assertEquals(List(9) { State.SUCCEEDED }, sync { workManager.getWorkInfosForUniqueWork(App.SYNC_WORK).get().single().state })
        // The picture file written above must have been uploaded under its own name.
        assertEquals("picture", URL("$serverUrl/images/widget_1.png").readText())
        assertTrue("生日" in URL("$serverUrl/sync/moments").readText())
        assertTrue("家" in preferences.getString("labels", "")!!)
        // The nine SUCCEEDED states above are the whole chain; only then is a sync time recorded.
        assertTrue(lastSyncAt > 0)

        // a second device, with fresh preferences, gets the moments through the server
        preferences.edit().clear().putString("sync_server_url", serverUrl).commit()
        // After the clear, moments read as "[]" again, so the one moment found below can only have
        // come from the server.
        sync()
        assertEquals("生日", MomentRepository.getMoments().single().title)
    }

    @Test
    fun offlineQueuesNothing_serverDownFailsChain() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // The original network is kept so it can be restored for the second half.
        val online = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // With no active network, the test expects SyncWorker to queue no upload or download work
        // at all.
        connectivity.setActiveNetworkInfo(null)
        assertEquals(emptyList<State>(), sync())
        assertEquals(-1L, lastSyncAt)

        connectivity.setActiveNetworkInfo(online)
        // sortedBy on a Boolean puts false first, so the single SUCCEEDED leads whatever order the
        // tags return.
        server.stop()
        // no picture to send, so the image upload succeeds and the first download fails the rest
        assertEquals(listOf(State.SUCCEEDED) + List(8) { State.FAILED }, sync().sortedBy { it != State.SUCCEEDED })
        // A chain with failures leaves the last-sync time unset.
        assertEquals(-1L, lastSyncAt)
    }
}
