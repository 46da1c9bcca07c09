/*
 * Bundles a user's account, device info, moments, widgets, labels and premium flag into one
 * immutable value; the lists are never null.
 */
package com.briverex.itime.util

import com.briverex.itime.api.result.DeviceInfo
import com.briverex.itime.api.result.User
import com.briverex.itime.bean.Label
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.Widget

data class UserData(
        val user: User?,
        val devices: DeviceInfo?,
        val moments: List<Moment>,
        val widgets: List<Widget>,
        val labels: List<Label>,
        val premium: Boolean)
