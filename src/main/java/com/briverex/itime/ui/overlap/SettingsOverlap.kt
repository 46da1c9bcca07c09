/*
 * Keeps one shared settings float, reached through instance, which Kotlin's lazy creates once
 * under a lock. Each show builds a new vertical layout holding the switch and the close button,
 * and hands it to EasyFloat under the settings tag.
 */
package com.briverex.itime.ui.overlap

import android.graphics.Color
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import com.blankj.utilcode.util.Utils
import com.briverex.itime.PreferenceProperty
import com.briverex.itime.R
import com.lzf.easyfloat.EasyFloat

/** The float that holds the auto-stick switch and a control that closes it. */
class SettingsOverlap private constructor() : BaseOverlap() {
    override val overlapTag = "settings"

    override fun show() {
        super.show()
        val context = Utils.getApp()
        // The preference that sidePattern reads
        var autoStick by PreferenceProperty("Pha7ohfaopei", true)
        val switch = Switch(context)
        switch.setText(R.string.auto_stick)
        switch.isChecked = autoStick
        // Each toggle writes the preference at once, so the preference always holds the switch
        // state without a separate save step.
        switch.setOnCheckedChangeListener { _, checked -> autoStick = checked }
        val close = Button(context)
        close.setText(R.string.close)
        close.setOnClickListener { dismiss() }
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Color.WHITE)
        layout.addView(switch)
        layout.addView(close)
        EasyFloat.show(overlapTag, layout, sidePattern)
    }

    companion object {
        val instance by lazy { SettingsOverlap() }
    }
}
