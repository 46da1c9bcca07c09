/*
 * Tests the asset picker and the text colour picker through their fragments. It checks which tabs
 * the flags produce, the colour a tap returns, the saved picture's size, and cancelling and
 * closing. Each test opens a fresh activity through openActivity and reads results from the
 * Robolectric shadow.
 */
package com.briverex.itime.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import com.briverex.itime.R
import com.briverex.itime.openActivity
import com.briverex.itime.viewsUnder
import com.briverex.itime.widget.base.WidgetSize
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WidgetPickerTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Opens a picker for a 300 by 200 widget; color and picture choose which tabs appear.
     */
    private fun picker(color: Boolean, picture: Boolean) = openActivity(WidgetPickAssetActivity.createIntent(app, color, picture, WidgetSize(300, 200)))

    private fun tabTitles(activity: Activity) =
        activity.findViewById<TabLayout>(R.id.tabLayout).let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } }

    /** Taps the palette's third colour: the activity returns it and closes. */
    private fun tapColour(activity: Activity) {
        // The palette is the only GridLayout on screen, and index 2 is its third swatch.
        viewsUnder(activity.window.decorView).filterIsInstance<GridLayout>().single().getChildAt(2).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(app.resources.obtainTypedArray(R.array.widget_colors).getColor(2, 0), shadowOf(activity).resultIntent.getIntExtra("color", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backgroundPicker_colourFirst_returnsTappedColour() {
        val activity = picker(true, true)
        // With both flags set, the colour tab comes before the picture tab.
        assertEquals(listOf("颜色", "图片"), tabTitles(activity))
        tapColour(activity)
    }

    @Test
    fun backgroundPicker_savesPictureCutToWidgetSize() {
        // Granted beforehand, so the button reaches the system picker with no permission prompt to
        // answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = picker(false, true)
        viewsUnder(activity.window.decorView).filterIsInstance<Button>().single().performClick()
        val systemPicker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, systemPicker.intent.action)
        val source = File(app.cacheDir, "source.png")
        // The source is 800 by 400, twice as wide as it is tall, so the 300 by 200 result shows
        // both the scaling and the centre crop.
        source.outputStream().use { Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result goes to the fragment's registered launcher, which saves the picture and
        // finishes the activity.
        shadowOf(activity).receiveResult(systemPicker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(source)))

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val saved = BitmapFactory.decodeFile(shadowOf(activity).resultIntent.getStringExtra("path"))
        assertEquals(300 to 200, saved.width to saved.height)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backgroundPicker_withoutSizeCancels_withoutFlagsHasNoTab_backCloses() {
        // Without a WidgetSize extra, the activity cancels and finishes at once.
        val noSize = openActivity(Intent(app, WidgetPickAssetActivity::class.java))
        assertEquals(Activity.RESULT_CANCELED to true, shadowOf(noSize).resultCode to noSize.isFinishing)
        val noFlags = picker(false, false)
        // With neither flag set, no tab is added, yet the back control still works.
        assertEquals(emptyList<String>(), tabTitles(noFlags))
        noFlags.findViewById<View>(R.id.back).performClick()
        assertTrue(noFlags.isFinishing)
    }

    @Test
    fun textColourPicker_oneColourTab_returnsTappedColour_backCloses() {
        val activity = openActivity(Intent(app, WidgetTextColorActivity::class.java))
        assertEquals(listOf("颜色"), tabTitles(activity))
        tapColour(activity)
        // A new instance is opened, because the first one already finished after the tap.
        openActivity(Intent(app, WidgetTextColorActivity::class.java)).run { findViewById<View>(R.id.back).performClick(); assertTrue(isFinishing) }
    }
}
