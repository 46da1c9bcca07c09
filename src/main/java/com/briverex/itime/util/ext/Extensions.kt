/*
 * Converts between joda LocalDate and the lunar library's Solar and Lunar types, and orders
 * moments for display.
 */
package com.briverex.itime.util.ext

import com.briverex.itime.bean.Moment
import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import org.joda.time.Days
import org.joda.time.LocalDate
import kotlin.math.abs

/** This day in the lunar calendar; its toString() is the lunar text, such as 一九九〇年四月初五. */
fun LocalDate.toLunar(): Lunar = Solar.fromYmd(year, monthOfYear, dayOfMonth).lunar

fun Solar.toLocalDate() = LocalDate(year, month, day)

/** Sorts [moments] in place: coming dates first, the nearest first, then past dates, the latest first. */
fun sortMoments(moments: MutableList<Moment>) {
    val today = LocalDate.now()
    // false sorts before true, so today and later dates come first, then each group by distance.
    // For example: today, +3, -2, -10.
    moments.sortWith(compareBy({ it.date < today }, { abs(Days.daysBetween(today, it.date).days) }))
}
