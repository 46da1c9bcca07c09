// Stand-in for the float-window library (not served by any registry): shows a view as a floating
// window by tag through WindowManager, with only the members the overlaps call.
package h2

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils

object b_2 {
    private class Float(val view: View, val params: WindowManager.LayoutParams, val side: j2.b_2) {
        /** The screen width that the float was last laid out for. */
        var screenWidth = ScreenUtils.getScreenWidth()
    }

    private val floats = HashMap<String, Float>()

    private val windowManager: WindowManager
        get() = Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /** Shows [view] as the float of [tag], at the right edge a third of the way down the screen. */
    fun show(tag: String, view: View, side: j2.b_2) {
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.TOP or Gravity.START
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        params.x = ScreenUtils.getScreenWidth() - view.measuredWidth
        params.y = ScreenUtils.getScreenHeight() / 3
        floats[tag] = Float(view, params, side)
        windowManager.addView(view, params)
    }

    /** Lays the float of [tag] out again for the current screen size. */
    fun Q(tag: String) {
        val float = floats[tag] ?: return
        val width = ScreenUtils.getScreenWidth()
        val height = ScreenUtils.getScreenHeight()
        val maxX = maxOf(0, width - float.view.measuredWidth)
        val params = float.params
        params.x = if (float.side == j2.b_2.RESULT_HORIZONTAL) {
            val atRight = params.x + float.view.measuredWidth / 2 > float.screenWidth / 2
            if (atRight) maxX else 0
        } else {
            params.x.coerceIn(0, maxX)
        }
        params.y = params.y.coerceIn(0, maxOf(0, height - float.view.measuredHeight))
        float.screenWidth = width
        windowManager.updateViewLayout(float.view, params)
    }

    /** Removes the float of [tag]. */
    fun g(tag: String) {
        val float = floats.remove(tag) ?: return
        windowManager.removeView(float.view)
    }
}
