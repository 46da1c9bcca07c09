/*
 * Holds one moment and reads it from the JSON objects that MomentRepository and the sync workers
 * keep. A missing field, or a date not in ISO form, throws.
 */
package com.briverex.itime.bean

import org.json.JSONObject
import org.joda.time.LocalDate

/** A moment: a titled date that the app counts the days to or since. */
data class Moment(val id: Long, val title: String, val date: LocalDate) {
    companion object {
        /** Reads a moment as the sync server sends it: {"id":1,"title":"…","date":"2024-05-20"}. */
        fun fromJson(json: JSONObject) = Moment(json.getLong("id"), json.getString("title"), LocalDate.parse(json.getString("date")))
    }
}
