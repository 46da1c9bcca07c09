// Stand-in for the float-window library EasyFloat, which no registry here serves: shows a view as a
// floating window by tag through WindowManager.
package com.lzf.easyfloat

import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.lzf.easyfloat.enums.SidePattern

object EasyFloat {
    /** A float, with the screen width it was last laid out for. */
    private class Float(val view: View, val params: WindowManager.LayoutParams, val side: SidePattern, var screenWidth: Int)

    private val floats = HashMap<String, Float>()

    private val windowManager get() = Utils.getApp().getSystemService(WindowManager::class.java)

    /** Shows [view] as the float of [tag], at the right edge a third of the way down the screen. */
    fun show(tag: String, view: View, side: SidePattern) {
        dismiss(tag)
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.TOP or Gravity.START
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        params.x = ScreenUtils.getScreenWidth() - view.measuredWidth
        params.y = ScreenUtils.getScreenHeight() / 3
        floats[tag] = Float(view, params, side, ScreenUtils.getScreenWidth())
        windowManager.addView(view, params)
    }

    /** Lays the float of [tag] out again for the current screen size. */
    fun updateFloat(tag: String) {
        val float = floats[tag] ?: return
        val params = float.params
        val maxX = maxOf(0, ScreenUtils.getScreenWidth() - float.view.measuredWidth)
        params.x = when {
            float.side == SidePattern.DEFAULT -> params.x.coerceIn(0, maxX)
            params.x + float.view.measuredWidth / 2 > float.screenWidth / 2 -> maxX
            else -> 0
        }
        params.y = params.y.coerceIn(0, maxOf(0, ScreenUtils.getScreenHeight() - float.view.measuredHeight))
        float.screenWidth = ScreenUtils.getScreenWidth()
        windowManager.updateViewLayout(float.view, params)
    }

    /** Removes the float of [tag]. */
    fun dismiss(tag: String) {
        floats.remove(tag)?.let { windowManager.removeView(it.view) }
    }
}
