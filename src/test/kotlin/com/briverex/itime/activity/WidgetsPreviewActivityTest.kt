/*
 * Tests the wallpaper preview: the video button's slide-in, loading the wallpaper at screen size,
 * the video link, closing, and the default picture shown after a failed load. The controller is
 * built only through postCreate, so the animation is still attached when the first check runs.
 */
package com.briverex.itime.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import com.blankj.utilcode.util.ScreenUtils
import com.briverex.itime.R
import com.briverex.itime.idleUntil
import com.briverex.itime.util.ImageLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WidgetsPreviewActivityTest {
    private val controller = Robolectric.buildActivity(WidgetsPreviewActivity::class.java).create().start().postCreate(null)
    private val activity = controller.get()

    /** The bitmap shown, past Glide's cross-fade from the placeholder. */
    private fun shownBitmap(drawable: Drawable?) =
        ((if (drawable is LayerDrawable) drawable.getDrawable(drawable.numberOfLayers - 1) else drawable) as? BitmapDrawable)?.bitmap

    @Test
    fun showsWallpaperAtScreenSize_animatesAndOpensVideo_backCloses() {
        // slide_up runs from onPostCreate; the first frames drawn end it
        assertTrue(activity.findViewById<View>(R.id.videoButton).animation is TranslateAnimation)
        // Resuming the activity and showing its window lets frames draw and the image load
        // proceed.
        controller.resume().visible()
        // the 16 px default picture shows until the wallpaper is loaded at the screen's size
        val wallpaper = activity.findViewById<ImageView>(R.id.wallpaper)
        // Keeps running the looper until the top layer of the cross-fade is a bitmap of exactly
        // the screen's size, and fails after 20 seconds.
        idleUntil { shownBitmap(wallpaper.drawable)?.let { it.width to it.height } == ScreenUtils.getScreenWidth() to ScreenUtils.getScreenHeight() }

        activity.findViewById<View>(R.id.videoButton).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        // The button must open an https link for viewing.
        assertEquals(Intent.ACTION_VIEW to "https", opened.action to opened.data!!.scheme)
        activity.findViewById<View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedLoadShowsDefaultPictureOfGlideModule() {
        val image = ImageView(activity)
        activity.setContentView(image)
        // The file does not exist, so the load fails and the error picture is shown.
        ImageLoader.with(image).load(File(activity.cacheDir, "missing.png")).into(image)
        idleUntil { shownBitmap(image.drawable) != null }
        // The first pixel must match the colour the test expects of that default picture.
        assertEquals(0xFF9E9E9E.toInt(), shownBitmap(image.drawable)!!.getPixel(0, 0))
    }
}
