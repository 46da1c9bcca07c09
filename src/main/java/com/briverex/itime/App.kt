/*
 * Starts the app process. Utils.init comes first because PreferenceProperty, which the sync code
 * uses, reaches the application through Utils.getApp(). After that, one sync run is enqueued under
 * SYNC_WORK.
 */
package com.briverex.itime

import android.app.Application
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.blankj.utilcode.util.Utils
import com.briverex.itime.service.worker.sync.SyncWorker
import com.briverex.itime.util.OuterAdConfig

class App : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        OuterAdConfig.initialize(this)
        // KEEP leaves a pending or running sync of the same name in place, so each process start
        // adds at most one sync run.
        WorkManager.getInstance(this).enqueueUniqueWork(
            SYNC_WORK, ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(SyncWorker::class.java)
        )
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        /** The sync run enqueued at start. */
        const val SYNC_WORK = "sync"
    }
}
