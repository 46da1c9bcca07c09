/*
 * Gives typed access to the preview screen's wallpaper image, back control and video button. All
 * three are looked up once at construction, and a missing id throws NullPointerException then.
 */
package com.briverex.itime.databinding

import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import com.briverex.itime.R

/** Written as the data-binding compiler would generate it for layout/activity_widgets_preview. */
class ActivityWidgetsPreviewBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val wallpaper: ImageView = root.findViewById(R.id.wallpaper)!!
    val back: View = root.findViewById(R.id.back)!!
    val videoButton: View = root.findViewById(R.id.videoButton)!!
}
