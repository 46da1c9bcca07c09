/*
 * Base for floating overlay windows shown through EasyFloat. It gives each overlay a manually
 * driven lifecycle, a screen-width poll that runs once per second, and shared gesture handling.
 * show() moves the lifecycle to STARTED and starts the poll, which refreshes the float named by
 * overlapTag and calls onLandscapeChanged when the width changes. dismiss() cancels the poll,
 * moves the lifecycle to DESTROYED and removes the float. Touches passed to detector reach the
 * gesture callbacks: a confirmed single tap steps the moment overlay to the next moment, and a
 * double tap opens the settings overlay.
 */
package com.briverex.itime.ui.overlap

import android.provider.Settings
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.briverex.itime.PreferenceProperty
import com.briverex.itime.util.ext.sortMoments
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.SidePattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import repository.MomentRepository

abstract class BaseOverlap : LifecycleOwner, GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener {

    /**
     * Subclasses must feed their MotionEvents into this detector. Because a double-tap listener is
     * set, onSingleTapConfirmed fires only when no second tap follows.
     */
    protected val detector by lazy {
        GestureDetectorCompat(Utils.getApp(), this).apply {
            setOnDoubleTapListener(this@BaseOverlap)
        }
    }

    /**
     * These are cached values that the poll compares against, so isLandscape can lag a real
     * rotation by up to a second.
     */
    private var screenWidth = ScreenUtils.getScreenWidth()

    private var screenHeight = ScreenUtils.getScreenHeight()

    /**
     * Runs the poll and the float removal on the main thread; dismiss cancels only the poll job,
     * not this scope.
     */
    protected val lifecycleScope = CoroutineScope(Dispatchers.Main)

    private var widthCheck: Job? = null

    private val lifecycleRegistry by lazy { LifecycleRegistry(this) }

    init {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    protected val sidePattern: SidePattern
        get() {
            // The preference is read again on every get and defaults to true, which selects
            // RESULT_HORIZONTAL.
            val autoStick by PreferenceProperty("Pha7ohfaopei", true)
            return if (autoStick) {
                SidePattern.RESULT_HORIZONTAL
            } else {
                SidePattern.DEFAULT
            }
        }

    protected val isAutoRotateEnabled
        get() = run {
            // If the setting is absent, the default of 0 makes this false.
            val autoRotate = Settings.System.getInt(
                Utils.getApp().contentResolver,
                Settings.System.ACCELEROMETER_ROTATION,
                0
            )
            autoRotate == 1
        }

    protected val isLandscape: Boolean
        get() = screenWidth > screenHeight

    open fun onLandscapeChanged(landscape: Boolean) {

    }

    abstract val overlapTag: String

    open fun show() {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        // Cancelling first keeps repeated show() calls from running two polls at once.
        widthCheck?.cancel()
        widthCheck = lifecycleScope.launch {
            delay(1000)
            // 每秒检查屏幕宽度是否变化
            do {
                val width = ScreenUtils.getScreenWidth()
                // Only the width is compared, and the height is refreshed with it; going from
                // 1080x2340 to 2340x1080 changes the width, so onLandscapeChanged(true) is called.
                if (screenWidth != width) {
                    EasyFloat.updateFloat(overlapTag)
                    screenWidth = width
                    screenHeight = ScreenUtils.getScreenHeight()
                    onLandscapeChanged(isLandscape)
                }
                delay(1000)
            } while (true)
        }
    }

    open fun dismiss() {
        widthCheck?.cancel()
        // If dismiss runs before show, the state stays INITIALIZED.
        if (lifecycleRegistry.currentState == Lifecycle.State.STARTED) {
            lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        }
        lifecycleScope.launch {
            EasyFloat.dismiss(overlapTag)
        }
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onShowPress(event: MotionEvent) {

    }

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        return true
    }

    /**
     * Returning true from onDown lets the detector keep tracking the gesture, so taps and double
     * taps can be recognised.
     */
    override fun onDown(event: MotionEvent): Boolean {
        return true
    }

    override fun onFling(event1: MotionEvent, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return true
    }

    override fun onScroll(event1: MotionEvent, event2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return true
    }

    override fun onLongPress(event: MotionEvent) {

    }

    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        LogUtils.i("onSingleTapConfirmed")
        val moments = MomentRepository.getMoments().toMutableList()
        val selectedMomentId = MomentOverlap.currentMomentId()
        if (moments.isNotEmpty()){
            sortMoments(moments)
            // 切换到当前选中项的下一个，末尾时回到第一个
            val followIndex = moments.indexOfFirst { it.id == selectedMomentId } + 1
            val nextIndex = if (followIndex >= moments.size) 0 else followIndex
            MomentOverlap.showMoment(moments[nextIndex])
        }
        return true
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        return true
    }

    /**
     * Called for each event of the second tap (down, moves, up); show() runs on its up alone, so
     * once per double tap.
     */
    override fun onDoubleTapEvent(event: MotionEvent): Boolean {
        LogUtils.i("onDoubleTapEvent")
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            SettingsOverlap.instance.show()
        }
        return true
    }
}
