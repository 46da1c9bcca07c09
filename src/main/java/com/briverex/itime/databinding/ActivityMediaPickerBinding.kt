/*
 * Gives typed access to the media picker's back control, tab row and pager. Each is looked up once
 * when the binding is built, so a missing id throws NullPointerException there, not at first use.
 */
package com.briverex.itime.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.viewpager2.widget.ViewPager2
import com.briverex.itime.R
import com.google.android.material.tabs.TabLayout

/** Written as the data-binding compiler would generate it for layout/activity_media_picker. */
class ActivityMediaPickerBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val back: View = root.findViewById(R.id.back)!!
    val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)!!
    val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)!!
}
