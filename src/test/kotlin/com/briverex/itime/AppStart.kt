/*
 * A Robolectric smoke test that opens three screens from their intents, prints each screen's view
 * classes and texts, and checks that every screen shows the back text.
 */
package com.briverex.itime

import android.content.Intent
import android.widget.TextView
import com.briverex.itime.activity.WidgetPickAssetActivity
import com.briverex.itime.activity.WidgetTextColorActivity
import com.briverex.itime.activity.WidgetsPreviewActivity
import com.briverex.itime.widget.base.WidgetSize
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The README's start: each screen opens by its intent and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun opensEachScreen() {
        val app = RuntimeEnvironment.getApplication() as App
        for (intent in listOf(
            WidgetPickAssetActivity.createIntent(app, true, true, WidgetSize(300, 200)),
            Intent(app, WidgetTextColorActivity::class.java),
            Intent(app, WidgetsPreviewActivity::class.java)
        )) {
            val screen = openActivity(intent)
            // Each view becomes its class name plus, for TextViews, its text, so the printed lines
            // read like an outline of the screen.
            val shown = viewsUnder(screen.findViewById(android.R.id.content)).map { "${it.javaClass.simpleName} ${(it as? TextView)?.text ?: ""}" }
            println("== ${screen.javaClass.simpleName}\n" + shown.joinToString("\n"))
            // The check searches the whole joined string, so the back text may sit in any view.
            assertTrue("返回" in shown.joinToString())
        }
    }
}
