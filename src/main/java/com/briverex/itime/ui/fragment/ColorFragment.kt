package com.briverex.itime.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.SizeUtils
import com.briverex.itime.R

/**
 * The palette of R.array.widget_colors, the given colour marked; tapping a colour returns it as
 * the activity's RESULT_OK result (extra "color") and closes the activity.
 */
class ColorFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val selected = requireArguments().getInt("color")
        val grid = GridLayout(requireContext())
        grid.columnCount = 4
        val colors = resources.obtainTypedArray(R.array.widget_colors)
        for (i in 0 until colors.length()) {
            val color = colors.getColor(i, 0)
            val swatch = TextView(requireContext())
            swatch.setBackgroundColor(color)
            swatch.gravity = Gravity.CENTER
            // The mark is drawn in grey, readable on both light and dark colours
            swatch.setTextColor(0xFF808080.toInt())
            swatch.text = if (color == selected) "✓" else ""
            swatch.setOnClickListener { pick(color) }
            val size = SizeUtils.dp2px(56f)
            grid.addView(swatch, ViewGroup.MarginLayoutParams(size, size).apply { setMargins(8, 8, 8, 8) })
        }
        colors.recycle()
        return grid
    }

    private fun pick(color: Int) {
        val activity = requireActivity()
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("color", color))
        activity.finish()
    }

    companion object {
        /** [color] is marked in the palette; 0 marks none. */
        fun newInstance(color: Int) = ColorFragment().apply { arguments = Bundle().apply { putInt("color", color) } }
    }
}
