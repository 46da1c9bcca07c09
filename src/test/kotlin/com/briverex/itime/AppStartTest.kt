package com.briverex.itime

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briverex.itime.activity.WidgetPickAssetActivity
import com.briverex.itime.activity.WidgetTextColorActivity
import com.briverex.itime.activity.WidgetsPreviewActivity
import com.briverex.itime.widget.base.WidgetSize
import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The app's start: the Application joins its host, and each screen opens by its intent and shows its views. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private fun describe(view: View, depth: Int = 0): String {
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val line = "  ".repeat(depth) + view.javaClass.simpleName + text + "\n"
        return line + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).joinToString("") { describe(g.getChildAt(it), depth + 1) } } ?: "")
    }

    @Test
    fun opensEachScreen() {
        val app = RuntimeEnvironment.getApplication()
        val intents = listOf(
            WidgetPickAssetActivity.createIntent(app, true, true, WidgetSize(300, 200)),
            Intent(app, WidgetTextColorActivity::class.java),
            Intent(app, WidgetsPreviewActivity::class.java)
        )
        for (intent in intents) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val shown = describe(activity.window.decorView.findViewById(android.R.id.content))
            println("== ${activity.javaClass.simpleName}\n$shown")
            assertTrue(shown.contains("返回"))
        }
    }
}
