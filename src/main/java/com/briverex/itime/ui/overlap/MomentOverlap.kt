/*
 * Keeps one floating text view and the moment it shows. showMoment rewrites the text and calls
 * show only when the view is not attached. dismiss drops the view but keeps the moment, so
 * currentMomentId still returns the last id and the next showMoment builds a fresh view.
 */
package com.briverex.itime.ui.overlap

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.briverex.itime.bean.Moment
import com.lzf.easyfloat.EasyFloat
import org.joda.time.Days
import org.joda.time.LocalDate

/** The float that shows one moment: its title and the days to or since its date. */
object MomentOverlap : BaseOverlap() {
    override val overlapTag = "moment"

    private var moment: Moment? = null

    private var view: TextView? = null

    /** The shown moment's id, or null when none was shown. */
    fun currentMomentId(): Long? = moment?.id

    /** Shows [moment], in the float that is up or in a new one. */
    @SuppressLint("ClickableViewAccessibility")
    fun showMoment(moment: Moment) {
        this.moment = moment
        val shown = view ?: TextView(Utils.getApp()).also { created ->
            created.setBackgroundColor(0xCC000000.toInt())
            created.setTextColor(Color.WHITE)
            created.setPadding(24, 16, 24, 16)
            created.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
            view = created
        }
        // Counts days from today to the date. A date two days ahead gives 2 and the first wording;
        // a date three days ago gives -3, shown as 3 with the second wording.
        val days = Days.daysBetween(LocalDate.now(), moment.date).days
        shown.text = if (days >= 0) "${moment.title}\n还有 $days 天" else "${moment.title}\n已经 ${-days} 天"
        if (shown.parent == null) show()
    }

    override fun show() {
        super.show()
        EasyFloat.show(overlapTag, view ?: return, sidePattern)
    }

    override fun dismiss() {
        super.dismiss()
        view = null
    }
}
