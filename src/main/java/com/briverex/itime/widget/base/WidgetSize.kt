/*
 * Carries a widget's pixel size through intents. writeToParcel and createFromParcel must keep the
 * same order, width then height, or the two values would swap.
 */
package com.briverex.itime.widget.base

import android.os.Parcel
import android.os.Parcelable

/** A widget's size in pixels. */
class WidgetSize(val width: Int, val height: Int) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(width)
        dest.writeInt(height)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<WidgetSize> {
        override fun createFromParcel(source: Parcel) = WidgetSize(source.readInt(), source.readInt())

        override fun newArray(size: Int) = arrayOfNulls<WidgetSize>(size)
    }
}
