/*
 * Supplies helpers shared by the Robolectric tests: walking a view tree, running the main looper
 * until a condition holds, opening an activity from its intent, and feeding permission results and
 * remote config the way the libraries receive them. A permission check runs in this order: the
 * code under test makes the request, openPermissionActivity builds the activity utilcodex started,
 * and answerPermissionRequest answers it.
 */
package com.briverex.itime

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.UtilsTransActivity
import com.umeng.cconfig.UMRemoteConfig
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Every view under [root], [root] first. */
fun viewsUnder(root: View): List<View> =
    listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { viewsUnder(group.getChildAt(it)) } } ?: emptyList())

/** Runs the main looper, with pauses for other threads, until [done] holds; fails after [seconds]. */
fun idleUntil(seconds: Int = 20, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Runs the queued main-thread tasks. The sleep gives work on other threads, such as Glide
        // loads, time to post its results.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Opens the activity that [intent] names. */
fun openActivity(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

/** Opens the activity that utilcodex's PermissionUtils started for a request. */
fun openPermissionActivity(): UtilsTransActivity {
    // Takes the next started activity, which also removes it from the queue; it must be the one
    // the permission request launched.
    val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    return Robolectric.buildActivity(UtilsTransActivity::class.java, started).setup().get()
}

/** Answers the request that [activity] made; returns the permissions it asked for. */
fun answerPermissionRequest(granted: Boolean, activity: UtilsTransActivity = openPermissionActivity()): List<String> {
    val asked = shadowOf(activity).lastRequestedPermission ?: return emptyList()
    // Permissions are granted in the shadow app before the callback runs, so any check made from
    // the callback already sees them.
    if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
    val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
    return asked.requestedPermissions.toList()
}

/** A remote config as UMeng's server sends it, through the SDK's own entry; it replaces the last one. */
fun receiveRemoteConfig(vararg values: Pair<String, String>) {
    // Entries are nested as strings: each k/v object is serialised on its own, and the whole array
    // is serialised again under cc.
    val entries = JSONArray(values.map { (k, v) -> JSONObject().put("k", k).put("v", v).toString() })
    val message = JSONObject().put("cc", entries.toString()).put("ts", "${System.currentTimeMillis()}")
    UMRemoteConfig.getInstance().handlerMessage(1, message.toString(), null)
}
