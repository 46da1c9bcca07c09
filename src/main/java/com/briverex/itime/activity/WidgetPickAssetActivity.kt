/*
 * Hosts a tabbed pager where the caller picks a widget background from a color tab, a picture tab,
 * or both. Callers build the launch intent with createIntent, and onCreate reads those extras
 * back: the widget size is required, and the two flags decide which fragments go into an
 * insertion-ordered map keyed by tab title. The map's values feed the pager adapter and its keys
 * feed the tab titles through TabLayoutMediator, so page i and tab i always refer to the same
 * entry.
 */
package com.briverex.itime.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.briverex.itime.R
import com.briverex.itime.databinding.ActivityMediaPickerBinding
import com.briverex.itime.ui.fragment.ColorFragment
import com.briverex.itime.ui.fragment.WidgetPictureBackgroundFragment
import com.briverex.itime.widget.base.WidgetSize

class WidgetPickAssetActivity : BaseActivity() {
    companion object {
        /**
         * The extra keys must match the ones onCreate reads. "size" is mandatory, and a missing
         * flag counts as true there.
         */
        fun createIntent(context: Context, isSupportColor: Boolean, isSupportPicture: Boolean, widgetSize: WidgetSize): Intent {
            val intent = Intent(context, WidgetPickAssetActivity::class.java)
            intent.putExtra("isSupportColor", isSupportColor)
            intent.putExtra("isSupportPicture", isSupportPicture)
            intent.putExtra("size", widgetSize)
            return intent
        }
    }

    private lateinit var mBinding: ActivityMediaPickerBinding

    /**
     * Serves pages from a fixed, prebuilt list, so the page count is the list size and position
     * indexes straight into it.
     */
    private class BackgroundFragmentAdapter(val fragments: List<Fragment>, activity: FragmentActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun createFragment(position: Int): Fragment {
            return fragments.get(position)
        }
    }

    /**
     * No setResult is called here, so the caller gets the default RESULT_CANCELED.
     */
    private fun closeOnClick(view: View) {
        finish()
    }

    private fun setTabTitle(map: HashMap<String, Fragment>, tab: TabLayout.Tab, i: Int) {
        // Tabs follow the same key order as the pager's fragments
        tab.text = map.keys.elementAt(i)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_media_picker)
        val widgetSize = intent.getParcelableExtra<WidgetSize>("size")
        // Without a size the picture fragment cannot be built, so the screen cancels and returns
        // before any tab setup.
        if (widgetSize == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        val isSupportColor = intent.getBooleanExtra("isSupportColor", true)
        val isSupportPicture = intent.getBooleanExtra("isSupportPicture", true)
        // Keyed by tab title; LinkedHashMap keeps insertion order, so color comes first.
        // Both flags false leaves the pager empty.
        val map = LinkedHashMap<String, Fragment>()
        if (isSupportColor) {
            map[getString(R.string.color)] = ColorFragment.newInstance(0)
        }
        if (isSupportPicture) {
            // The picture fragment is given the widget's width and height.
            map[getString(R.string.picture)] = WidgetPictureBackgroundFragment.newInstance(widgetSize.width, widgetSize.height)
        }

        mBinding.back.setOnClickListener {
            closeOnClick(it)
        }
        // The fragment list is built by walking the keys, which keeps it index-aligned with
        // setTabTitle. For example, if only the picture flag is set, page 0 is the picture
        // fragment and tab 0 gets the picture title.
        mBinding.viewPager.adapter = BackgroundFragmentAdapter(map.keys.map { map.get(it)!! }.toMutableList(), this)
        // With at most two pages, a limit of 3 keeps every page alive.
        mBinding.viewPager.offscreenPageLimit = 3
        TabLayoutMediator(
                mBinding.tabLayout, mBinding.viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, i ->
            setTabTitle(map, tab, i)
        }).attach()
    }
}
