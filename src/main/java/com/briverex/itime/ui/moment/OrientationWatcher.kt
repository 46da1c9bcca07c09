/*
 * Turns raw sensor degrees into one of four rotation steps (0 to 3) with a matching angle. It
 * reports a step to callback only when the step differs from the previous one. isLandscape reads
 * the same field, so it reflects the last band reached.
 */
package com.briverex.itime.ui.moment

import android.content.Context
import android.hardware.SensorManager
import android.view.OrientationEventListener

class OrientationWatcher(context: Context) :
    OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

    /**
     * 当前界面旋转方向
     */
    private var rotation = 0

    private var rotationAngle = 0F

    var callback: RotationCallback? = null

    val isLandscape: Boolean
        get() {
            return rotation == 1 || rotation == 3
        }

    override fun onOrientationChanged(orientation: Int) {
        // An unknown reading, such as when the device lies flat, is ignored and keeps the last
        // step.
        if (orientation == ORIENTATION_UNKNOWN) return
        val oldRotation = rotation
        when {
            // A reading in a gap between bands, such as 45 or 130, matches no inner branch and
            // keeps the previous step, so wobbling near a boundary fires no callback; 100 gives
            // step 1 and 270F.
            orientation < 330 && orientation >= 30 -> {
                when {
                    orientation in 60..119 -> {
                        rotation = 1
                        rotationAngle = 270F
                    }
                    orientation in 150..209 -> {
                        rotation = 2
                        rotationAngle = 180F
                    }
                    orientation in 240..299 -> {
                        rotation = 3
                        rotationAngle = 90F
                    }
                }
            }
            else -> {
                // Reached for readings below 30 or from 330 up; for example, 350 gives step 0.
                rotation = 0
                rotationAngle = 0F
            }
        }
        if (oldRotation != rotation) {
            callback?.onRotationChanged(rotation, rotationAngle)
        }
    }

    interface RotationCallback {

        fun onRotationChanged(rotation: Int, rotationAngle: Float)
    }
}
