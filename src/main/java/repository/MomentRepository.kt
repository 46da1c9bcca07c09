/*
 * Parses the stored moments again on each getMoments call, in stored order. An entry lacking a
 * field or holding a bad date throws.
 */
package repository

import com.briverex.itime.PreferenceProperty
import com.briverex.itime.bean.Moment
import org.json.JSONArray

/** The local moments, kept as the sync server's JSON array under the preference [KIND]. */
object MomentRepository {
    const val KIND = "moments"

    private val momentsJson by PreferenceProperty(KIND, "[]")

    fun getMoments(): List<Moment> {
        val array = JSONArray(momentsJson)
        return (0 until array.length()).map { Moment.fromJson(array.getJSONObject(it)) }
    }
}
