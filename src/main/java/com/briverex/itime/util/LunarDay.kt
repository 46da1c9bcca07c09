/*
 * Wraps a lunar-calendar day. Only parse builds one: it splits the text with TEXT and turns each
 * part into numbers for Lunar.fromYmd.
 */
package com.briverex.itime.util

import com.nlf.calendar.I18n
import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import com.nlf.calendar.util.LunarUtil

/** A day of the lunar calendar. */
class LunarDay private constructor(val lunar: Lunar) {

    val solar: Solar
        get() = lunar.solar

    companion object {
        private val TEXT = Regex("(.+)年(闰?)(.+)月(.+)")

        /**
         * Reads lunar text such as 1990年四月初五 or 一九九〇年闰五月初五 (闰: a leap month); throws on text
         * it cannot read and on a day that the lunar year does not have.
         */
        fun parse(text: String): LunarDay {
            val match = TEXT.matchEntire(text.trim()) ?: throw IllegalArgumentException("not lunar text: $text")
            val (yearText, leap, monthText, dayText) = match.destructured
            val numbers = LunarUtil.NUMBER.map(I18n::getMessage)
            // Arabic digits are read directly. Otherwise, each character's index among the first
            // ten entries of NUMBER becomes one digit.
            val year = yearText.toIntOrNull()
                ?: yearText.map { numbers.subList(0, 10).indexOf(it.toString()) }.joinToString("").toInt()
            // 正 … 腊, or plain numbers 一 … 十二
            val month = LunarUtil.MONTH.map(I18n::getMessage).indexOf(monthText).takeIf { it > 0 }
                ?: numbers.indexOf(monthText)
            val day = LunarUtil.DAY.map(I18n::getMessage).indexOf(dayText)
            // A month found in neither table gives -1, and so does a day missing from DAY; a MONTH
            // index of 0 is never kept. All of these fail here.
            require(month > 0 && day > 0) { "not lunar text: $text" }
            // A negative month asks Lunar.fromYmd for the leap month of that number, so 闰五月 passes
            // -5.
            return LunarDay(Lunar.fromYmd(year, if (leap.isEmpty()) month else -month, day))
        }
    }
}
