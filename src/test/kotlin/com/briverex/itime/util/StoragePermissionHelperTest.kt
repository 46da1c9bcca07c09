/*
 * Tests StoragePermissionHelper. A request opens a permission activity with a rationale dialog.
 * Its buttons either cancel or go on to the system request, which answerPermissionRequest answers
 * and which returns the permissions asked. calls records which callback ran, in order, across a
 * whole test. The toast count and dialog list come from Robolectric and also build up across the
 * test.
 */
package com.briverex.itime.util

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Looper
import android.widget.TextView
import com.briverex.itime.answerPermissionRequest
import com.briverex.itime.openPermissionActivity
import com.briverex.itime.receiveRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class StoragePermissionHelperTest {
    private val calls = mutableListOf<String>()

    /**
     * showToast defaults to true, so only the calls that pass false turn the denial toast off.
     */
    private fun request(showToast: Boolean = true) =
        StoragePermissionHelper.requestStoragePermission({ calls += "granted" }, { calls += "denied" }, showToast)

    /** Opens the request's activity, checks its rationale dialog, and answers it: 知道了 and [granted], or 取消 (null), or [close]. */
    private fun answer(granted: Boolean?, close: (AlertDialog) -> Unit = {
        it.getButton(if (granted == null) DialogInterface.BUTTON_NEGATIVE else DialogInterface.BUTTON_POSITIVE).performClick()
    }): List<String> {
        val activity = openPermissionActivity()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("存储权限申请", shadowOf(dialog).title)
        assertTrue(shadowOf(dialog).message.startsWith("我们需要访问您的存储空间"))
        close(dialog)
        // Idling runs whatever the dialog's click posted before the next answer.
        shadowOf(Looper.getMainLooper()).idle()
        // A cancelled rationale makes no system request and finishes the activity, so there is
        // nothing to answer.
        return if (granted == null) emptyList<String>().also { assertTrue(activity.isFinishing) }
        else answerPermissionRequest(granted, activity).also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun belowApi33_asksStorageGroup_deniedWithoutToast() {
        // SDK_INT is set to 32, below API 33, where the helper asks for the old storage pair.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        request()
        assertEquals(setOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), answer(false).toSet())
        assertEquals(listOf("denied"), calls)
        // Below API 33 the denial shows no toast, even though showToast is true.
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun fromApi33_asksMediaImages_cancelEnds_toastOnlyWhenAsked_grantedOrSkipped() {
        request()
        answer(null)
        // back or an outside touch cancels the dialog
        request()
        answer(null) { it.cancel() }
        // Neither cancel path called a callback.
        assertEquals(emptyList<String>(), calls)

        request(showToast = false)
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), answer(false))
        // showToast false suppresses the toast on denial.
        assertEquals(0, ShadowToast.shownToastCount())
        request()
        answer(false)
        assertEquals(listOf("denied", "denied"), calls)
        // utilcodex shows the text in a view of its own
        assertEquals("请在设置中开启存储权限", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text)
        request()
        answer(true)
        assertEquals("granted", calls.last())

        // Revoking the grant makes the next request ask the system again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        receiveRemoteConfig(PermissionRationaleConfig.SKIP_RATIONALE_KEY to "true")
        // The dialog count is taken now, so the check below sees that no rationale dialog was
        // added.
        val dialogs = ShadowAlertDialog.getShownDialogs().size
        request()
        // With the rationale skipped, the system request is answered directly, without answer().
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), answerPermissionRequest(true))
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size)
        // The four entries are denied, denied, granted and granted.
        assertEquals(4, calls.size)
        receiveRemoteConfig()
    }
}
