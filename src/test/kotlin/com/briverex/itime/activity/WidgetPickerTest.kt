package com.briverex.itime.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.GridLayout
import android.widget.TextView
import com.briverex.itime.R
import com.briverex.itime.viewsUnder
import com.briverex.itime.widget.base.WidgetSize
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WidgetPickerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(intent: Intent, activityClass: Class<out Activity>): Activity {
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun tabTitles(activity: Activity): List<String> {
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /** Taps the palette's third colour and checks that the activity returns it and closes. */
    private fun tapColour(activity: Activity) {
        val palette = viewsUnder(activity.window.decorView).filterIsInstance<GridLayout>().single()
        palette.getChildAt(2).performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(app.resources.obtainTypedArray(R.array.widget_colors).getColor(2, 0), result.resultIntent.getIntExtra("color", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backgroundPicker_colourFirst_returnsTappedColour() {
        val activity = open(WidgetPickAssetActivity.createIntent(app, true, true, WidgetSize(300, 200)), WidgetPickAssetActivity::class.java)
        assertEquals(listOf("颜色", "图片"), tabTitles(activity))
        tapColour(activity)
    }

    @Test
    fun backgroundPicker_savesPictureCutToWidgetSize() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open(WidgetPickAssetActivity.createIntent(app, false, true, WidgetSize(300, 200)), WidgetPickAssetActivity::class.java)
        assertEquals(listOf("图片"), tabTitles(activity))
        viewsUnder(activity.window.decorView).filterIsInstance<Button>().single { it.text == "选择图片" }.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)

        val source = File(app.cacheDir, "source.png")
        source.outputStream().use { Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(source)))

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val saved = BitmapFactory.decodeFile(shadowOf(activity).resultIntent.getStringExtra("path"))
        assertEquals(300 to 200, saved.width to saved.height)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backgroundPicker_withoutSizeCancels_withoutFlagsHasNoTab_backCloses() {
        val noSize = open(Intent(app, WidgetPickAssetActivity::class.java), WidgetPickAssetActivity::class.java)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noSize).resultCode)
        assertTrue(noSize.isFinishing)

        val noFlags = open(WidgetPickAssetActivity.createIntent(app, false, false, WidgetSize(300, 200)), WidgetPickAssetActivity::class.java)
        assertEquals(emptyList<String>(), tabTitles(noFlags))
        noFlags.findViewById<TextView>(R.id.back).performClick()
        assertTrue(noFlags.isFinishing)
    }

    @Test
    fun textColourPicker_oneColourTab_returnsTappedColour_backCloses() {
        val activity = open(Intent(app, WidgetTextColorActivity::class.java), WidgetTextColorActivity::class.java)
        assertEquals(listOf("颜色"), tabTitles(activity))
        tapColour(activity)

        val other = open(Intent(app, WidgetTextColorActivity::class.java), WidgetTextColorActivity::class.java)
        other.findViewById<TextView>(R.id.back).performClick()
        assertTrue(other.isFinishing)
    }
}
