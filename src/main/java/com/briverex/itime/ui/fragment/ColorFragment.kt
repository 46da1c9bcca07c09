/*
 * Builds the palette view in code: a four-column grid of square swatches, one per entry of the
 * colour array, with the colour passed in arguments marked. Tapping a swatch sets the host
 * activity's result and finishes the activity, so the host only has to read the returned extra.
 */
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
import com.briverex.itime.R

/** The palette of R.array.widget_colors; a tapped colour is returned as the activity's result ("color"). */
class ColorFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val grid = GridLayout(requireContext())
        grid.columnCount = 4
        val selected = requireArguments().getInt("color")
        // The TypedArray is recycled once all swatches are built. An entry that is not a colour
        // reads as 0.
        val colors = resources.obtainTypedArray(R.array.widget_colors)
        for (i in 0 until colors.length()) {
            val color = colors.getColor(i, 0)
            val swatch = TextView(requireContext())
            swatch.setBackgroundColor(color)
            swatch.gravity = Gravity.CENTER
            swatch.setTextColor(0xFF808080.toInt()) // readable on light and dark colours
            swatch.text = if (color == selected) "✓" else ""
            swatch.setOnClickListener {
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("color", color))
                requireActivity().finish()
            }
            // Each swatch is 160 by 160 raw pixels, not density-independent units.
            grid.addView(swatch, 160, 160)
        }
        colors.recycle()
        return grid
    }

    companion object {
        /** [color] is marked in the palette; 0 marks none. */
        fun newInstance(color: Int) = ColorFragment().apply { arguments = Bundle().apply { putInt("color", color) } }
    }
}
