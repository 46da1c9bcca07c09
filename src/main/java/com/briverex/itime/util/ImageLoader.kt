package com.briverex.itime.util

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** Image loads go through Glide, with MyAppGlideModule's defaults. */
object ImageLoader {
    /** Glide's request manager for loads shown in [view]. */
    fun with(view: View): RequestManager = Glide.with(view)
}
