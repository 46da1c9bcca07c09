/*
 * Shows a pager with a single color tab, reusing the media picker layout, and a back button that
 * closes the screen.
 */
package com.briverex.itime.activity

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

class WidgetTextColorActivity : BaseActivity() {
    private lateinit var mBinding: ActivityMediaPickerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_media_picker)
        // FragmentsAdapter reports one page, so the tab mediator only ever asks setTabText for
        // position 0.
        mBinding.viewPager.adapter = FragmentsAdapter(this)
        mBinding.viewPager.offscreenPageLimit = 3
        TabLayoutMediator(
            mBinding.tabLayout, mBinding.viewPager,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                setTabText(tab, position)
            }).attach()
        mBinding.back.setOnClickListener {
            closeOnClick(it)
        }
    }

    private fun closeOnClick(view: View) {
        finish()
    }

    /**
     * Only position 0 gets a title. A page added to the adapter also needs a case here, or its tab
     * stays blank.
     */
    private fun setTabText(tab: TabLayout.Tab, position: Int) {
        when (position) {
            0 -> tab.text = getString(R.string.color)
        }
    }

    private class FragmentsAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int {
            return 1
        }

        override fun createFragment(position: Int): Fragment {
            // A fresh ColorFragment is built on each call, with the same argument 0 that the asset
            // picker uses.
            return ColorFragment.newInstance(0)
        }
    }
}
