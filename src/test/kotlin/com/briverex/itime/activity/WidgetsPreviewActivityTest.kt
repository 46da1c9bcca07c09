package com.briverex.itime.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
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

    /** The bitmap shown, past Glide's cross-fade from the placeholder. */
    private fun shownBitmap(drawable: Drawable?) =
        ((if (drawable is LayerDrawable) drawable.getDrawable(drawable.numberOfLayers - 1) else drawable) as? BitmapDrawable)?.bitmap

    @Test
    fun showsWallpaperAtScreenSize_animatesAndOpensVideo_backCloses() {
        val controller = Robolectric.buildActivity(WidgetsPreviewActivity::class.java).create().start().postCreate(null)
        val activity = controller.get()
        val video = activity.findViewById<android.view.View>(R.id.videoButton)
        // slide_up runs from onPostCreate; the first frames drawn end it here
        assertTrue(video.animation is TranslateAnimation)
        controller.resume().visible()
        val wallpaper = activity.findViewById<ImageView>(R.id.wallpaper)
        // Glide shows the grey default picture (16 px) until the wallpaper is loaded at the screen's size
        val screen = ScreenUtils.getScreenWidth() to ScreenUtils.getScreenHeight()
        idleUntil { shownBitmap(wallpaper.drawable)?.let { it.width to it.height } == screen }

        video.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https", opened.data!!.scheme)

        activity.findViewById<android.view.View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedLoadShowsDefaultPicture() {
        val activity = Robolectric.buildActivity(WidgetsPreviewActivity::class.java).setup().get()
        val image = ImageView(activity)
        activity.setContentView(image)
        ImageLoader.with(image).load(File(activity.cacheDir, "missing.png")).into(image)
        idleUntil { shownBitmap(image.drawable) != null }
        assertEquals(0xFF9E9E9E.toInt(), shownBitmap(image.drawable)!!.getPixel(0, 0))
    }
}
