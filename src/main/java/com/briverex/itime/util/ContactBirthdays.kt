/*
 * Reads birthday events from the system contacts provider and turns each usable row into a
 * SimpleContact that holds a solar LocalDate and a flag marking lunar birthdays.
 * readContactBirthdays gets its rows from queryContactEvents and first tries birthdayFormatter on
 * the stored text. Only when that fails and the text contains yearMarker does it try
 * LunarDay.parse. Rows that fail both are dropped and written to a custom crash log. The query
 * needs contacts access, which requestContactsPermission asks for; its onGranted callback is the
 * point where reading can start.
 */
package com.briverex.itime.util

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.umeng.umcrash.UMCrash
import com.briverex.itime.util.ext.toLocalDate
import com.briverex.itime.util.ext.toLunar
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder

/**
 * Utility class for reading contact birthdays from the system
 */
object ContactBirthdays {
    // 统一定义生日类型常量
    const val TYPE_LUNAR = 4

    // Simple data class to hold contact information directly from system
    data class SimpleContact(
        /**
         * 联系人姓名
         */
        var name: String, var solarDate: LocalDate,
        /*
        *   0 公历
        *   1 农历
        * */
        var dateType: Int = 0,
        /*
        * 导入时，是否选中
        * */
        var isChecked: Boolean = true
    ) {
        /**
         * A dateType of 1 turns the stored solar date back into lunar text with toLunar. Any other
         * value prints the date in ISO form, such as 1990-05-12.
         */
        val displayDate: String
            get() = when (dateType) {
                1 -> {
                    solarDate.toLunar().toString()
                }

                else -> {
                    solarDate.toString()
                }
            }
    }

    // 农历日期文本中的“年”字，用于识别无法按公历格式解析的农历生日
    val yearMarker = "年"
    /**
     * The result can be null, which the caller treats as no rows. The caller's use block closes
     * the cursor.
     */
    private fun queryContactEvents(context: Context): Cursor? {
        // Only birthday event rows match (TYPE_BIRTHDAY or TYPE_LUNAR), and the lunar check uses
        // each row's TYPE.
        val selection =
            ContactsContract.CommonDataKinds.Event.TYPE + " IN (?, ?) AND " +
            ContactsContract.Data.MIMETYPE + "= ? " + " "
        // The arguments fill the placeholders in order: the two TYPE values go to IN (?, ?) and
        // the item type goes to MIMETYPE. No sort order is given, so rows come in provider order.
        return context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Event.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Event.CONTACT_ID,
                ContactsContract.CommonDataKinds.Event.START_DATE,
                ContactsContract.CommonDataKinds.Event.TYPE
            ), selection, arrayOf(
                ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY.toString(), TYPE_LUNAR.toString(),
                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
            ), null
        )
    }

    private fun openPermissionSettings(activity: Activity) {
        ScreenUtils.setFullScreen(activity)
    }

    fun readContactBirthdays(context: Context): HashSet<SimpleContact> {
        // SimpleContact is a data class, so rows with an equal name, date, dateType and isChecked
        // count as one entry in this set.
        val birthdays: HashSet<SimpleContact> = hashSetOf()

        queryContactEvents(context)?.use { cursor ->
            val dateIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)
            val nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME)
            val typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)

            while (cursor.moveToNext()) {
                val name = cursor.getString(nameIndex)
                val rawDateStr = cursor.getString(dateIndex)
                // TYPE is read as an int so it can be compared with TYPE_LUNAR below.
                val dateType = cursor.getInt(typeIndex)
                LogUtils.d("$rawDateStr  $dateType")
                // 跳过无效数据
                if (name.isNullOrEmpty() || rawDateStr.isNullOrEmpty()) {
                    continue
                }

                try {
                    // This accepts shapes such as 19900512, 1990-05-12 or --05-12. A --05-12 value
                    // carries no year, so the default year set on birthdayFormatter fills it in.
                    // Text that matches none of the shapes throws and goes to the catch branch.
                    val birthDate = birthdayFormatter.parseLocalDate(rawDateStr)
                    val birthday = SimpleContact(name, birthDate)
                    // The text parsed as a solar date but the row is typed TYPE_LUNAR, so it is
                    // flagged lunar while keeping the parsed date as solarDate.
                    if (dateType == TYPE_LUNAR) {
                        birthday.dateType = 1
                    }
                    birthdays.add(birthday)
                } catch (e: Exception) {
                    // Only text that contains yearMarker is tried as a lunar date. Other
                    // unparsable text is logged right away.
                    if (rawDateStr.indexOf(yearMarker) != -1) {
                        try {
                            // The lunar day is converted to its solar day, so solarDate holds a
                            // solar calendar date here as well.
                            val solarDate = LunarDay.parse(rawDateStr).solar
                            birthdays.add(
                                SimpleContact(name, solarDate.toLocalDate()).apply {
                                    this.dateType = 1
                                })
                        } catch (e: Exception) {
                            // Both failure paths log the raw text and type under the same tag. The
                            // row is skipped and the loop goes on.
                            UMCrash.generateCustomLog(
                                "date:$rawDateStr type:$dateType",
                                "LUNAR_DATE_FORMAT"
                            )
                        }
                    } else {
                        UMCrash.generateCustomLog(
                            "date:$rawDateStr type:$dateType",
                            "LUNAR_DATE_FORMAT"
                        )
                    }
                }
            }
        }

        // The set is empty when the query gives null or no row parses.
        return birthdays
    }

    /**
     * onGranted runs only from onGranted; onDenied passes both denied lists to LogUtils.i instead.
     */
    fun requestContactsPermission(onGranted: () -> Unit) {
        // This asks for the whole contacts permission group, not a single permission.
        PermissionUtils.permission("CONTACTS")
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String>) {
                    onGranted.invoke()
                }

                override fun onDenied(
                    permissionsDeniedForever: List<String>,
                    permissionsDenied: List<String>
                ) {
                    // On denial the caller gets no callback, and the denied lists are only logged.
                    LogUtils.i(permissionsDeniedForever, permissionsDenied)
                }
            })
            .theme { activity -> openPermissionSettings(activity) }
            .request()
    }

    /**
     * Today's date is read once, on first use. Every later --MM-dd parse then uses that year for
     * as long as the object lives, even after the year changes.
     */
    val birthdayFormatter: DateTimeFormatter by lazy {
        val today = LocalDate.now()
        DateTimeFormatterBuilder()
            .appendOptional(DateTimeFormat.forPattern("yyyyMMdd").parser)
            .appendOptional(DateTimeFormat.forPattern("yyyy-MM-dd").parser)
            .appendOptional(DateTimeFormat.forPattern("--MM-dd").parser)
            .toFormatter()
            .withDefaultYear(today.year)
    }

}
