/*
 * Tests MomentOverlap's floating window and OrientationWatcher under Robolectric. The overlap test
 * reads floats straight from the shadow window manager and taps them with synthetic touch events.
 * It advances the main looper by set times so that tap handling and width checks run. It follows
 * one float through moment switching, a double tap that opens settings, a screen-size change and
 * dismissal. The orientation test feeds a fixed list of readings and records every callback and
 * the landscape flag after each reading.
 */
package com.briverex.itime.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerImpl
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.briverex.itime.PreferenceProperty
import com.briverex.itime.ui.moment.OrientationWatcher
import com.briverex.itime.ui.overlap.MomentOverlap
import com.briverex.itime.viewsUnder
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import repository.MomentRepository
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
/** The floating overlaps and the orientation that the moment screens follow. */
class OverlapTest {
    private val app = RuntimeEnvironment.getApplication()
    private val windowManager = app.getSystemService(WindowManager::class.java) as WindowManagerImpl
    /**
     * A getter, so each read sees the views added or removed since.
     */
    private val floats get() = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun tap(view: View, downAt: Long) {
        // Up comes 50 ms after down at the same point, making the pair a tap.
        for ((action, time) in listOf(MotionEvent.ACTION_DOWN to downAt, MotionEvent.ACTION_UP to downAt + 50)) {
            // The arguments are downTime, eventTime, action, x, y and metaState.
            view.dispatchTouchEvent(MotionEvent.obtain(downAt, time, action, 10f, 10f, 0))
        }
    }

    @Test
    fun tapsSwitchMoments_doubleTapShowsSettingsOnce_widthChangeRelaysOut_dismissEnds() {
        val today = LocalDate.now()
        var moments by PreferenceProperty(MomentRepository.KIND, "[]")
        // A is due in 30 days, B in 3, C was 5 days ago. The expected order B, A, C means tapping
        // from A gives C, then wraps round to B.
        moments = """[{"id":1,"title":"A","date":"${today.plusDays(30)}"},{"id":2,"title":"B","date":"${today.plusDays(3)}"},
            {"id":3,"title":"C","date":"${today.minusDays(5)}"}]"""
        MomentOverlap.showMoment(MomentRepository.getMoments()[0])
        val float = floats.single() as TextView
        // The float's text is the title, a newline, then the days left.
        assertEquals("A\n还有 30 天", float.text)

        // single taps: sorted B, A, C, then back to B
        for (title in listOf("C", "B")) {
            tap(float, SystemClock.uptimeMillis())
            // 400 ms pass between taps, so each counts as a single tap; the pair below, 100 ms
            // apart, is a double tap.
            looper.idleFor(Duration.ofMillis(400))
            assertEquals(title, float.text.lines()[0])
        }

        val down = SystemClock.uptimeMillis()
        tap(float, down)
        tap(float, down + 100)
        looper.idle()
        // single() checks that the double tap opened exactly one settings view with a Switch.
        val switch = floats.flatMap { viewsUnder(it) }.filterIsInstance<Switch>().single()
        switch.performClick()
        val autoStick by PreferenceProperty("Pha7ohfaopei", true)
        // One click turns the stick preference from its default true to false.
        assertFalse(autoStick)

        // the float sticks to the right edge of the new, wider screen
        RuntimeEnvironment.setQualifiers("w800dp-h400dp")
        // Two seconds give the float's width check time to see the new screen width.
        looper.idleFor(Duration.ofSeconds(2))
        // x equals screen width minus float width, which puts the float flush with the right edge.
        assertEquals(windowManager.currentWindowMetrics.bounds.width() - float.measuredWidth, (float.layoutParams as WindowManager.LayoutParams).x)

        // The last Button in the settings floats closes them before the moment float is dismissed.
        floats.flatMap { viewsUnder(it) }.filterIsInstance<Button>().last().performClick()
        MomentOverlap.dismiss()
        looper.idle()
        assertFalse(float in floats)
        // Dismissal also ends the overlap's lifecycle.
        assertEquals(Lifecycle.State.DESTROYED, MomentOverlap.lifecycle.currentState)
        // their width checks end with them
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }

    @Test
    fun readingsInBandsChangeRotation_gapsAndUnknownKeepIt_callbackOnChangeOnly() {
        // Readings go straight to onOrientationChanged, with no sensor involved.
        val watcher = OrientationWatcher(app)
        val calls = mutableListOf<Pair<Int, Float>>()
        watcher.callback = object : OrientationWatcher.RotationCallback {
            override fun onRotationChanged(rotation: Int, rotationAngle: Float) {
                calls += rotation to rotationAngle
            }
        }
        // Expected trace: 90 gives (1, 270) and 100 repeats it with no call. 45 and UNKNOWN keep
        // landscape. 180 gives (2, 180) and 130 keeps it. 270 gives (3, 90), 340 gives (0, 0), and
        // 10 makes no call. That is four calls from nine readings.
        val readings = listOf(90, 100, 45, OrientationEventListener.ORIENTATION_UNKNOWN, 180, 130, 270, 340, 10)
        val landscape = readings.map { watcher.onOrientationChanged(it); watcher.isLandscape }
        assertEquals(listOf(1 to 270F, 2 to 180F, 3 to 90F, 0 to 0F), calls)
        assertEquals(listOf(true, true, true, true, false, false, true, false, false), landscape)
    }
}
