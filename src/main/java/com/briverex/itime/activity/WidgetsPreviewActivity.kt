/*
 * Shows a widget preview over a bundled wallpaper, with a back button and a video button that
 * opens a fixed web page. onCreate inflates the binding and loads the wallpaper, then wires the
 * two clicks. onPostCreate starts a slide-up animation on the video button after creation has
 * completed.
 */
package com.briverex.itime.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.briverex.itime.R
import com.briverex.itime.databinding.ActivityWidgetsPreviewBinding
import com.briverex.itime.util.ImageLoader

class WidgetsPreviewActivity : AppCompatActivity() {


    private lateinit var binding: ActivityWidgetsPreviewBinding

    @SuppressLint("MissingPermission")
    private fun loadWallpaper() {
        // Loads the drawable at screen width and height, center-cropped so it fills the view, and
        // cross-fades it in.
        ImageLoader.with(binding.wallpaper)
            .load(R.drawable.widget_wallpaper)
            .override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
            .transition(DrawableTransitionOptions.withCrossFade())
            .centerCrop()
            .into(binding.wallpaper)
    }

    private fun closeOnClick(view: View) {
        finish()
    }

    /**
     * Sends ACTION_VIEW for a fixed web address. If no installed app handles it, startActivity
     * throws ActivityNotFoundException.
     */
    private fun openDouyinLink(view: View) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://v.douyin.com/LN3W6j4/")
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_widgets_preview)
        loadWallpaper()
        binding.back.setOnClickListener {
            closeOnClick(it)
        }
        binding.videoButton.setOnClickListener {
            openDouyinLink(it)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The animation resource comes from another package's R class, not the app's own.
        binding.videoButton.startAnimation(
            AnimationUtils.loadAnimation(
                this,
                com.qq.e.R.anim.slide_up
            )
        )
    }
}
