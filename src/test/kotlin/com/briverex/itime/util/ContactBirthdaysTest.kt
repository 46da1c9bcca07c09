/*
 * Tests ContactBirthdays against a fake contacts provider registered under the ContactsContract
 * authority, and tests its permission request. EventsProvider seeds an in-memory SQLite table
 * whose rows mix date formats, event types and a duplicate. readContactBirthdays queries it with
 * its own selection. The test checks which rows survive, how dates are normalised, how lunar text
 * is converted and what is logged.
 */
package com.briverex.itime.util

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Event
import com.briverex.itime.answerPermissionRequest
import com.briverex.itime.util.ContactBirthdays.SimpleContact
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The host's contacts provider: event rows in SQLite, queried with the caller's selection. */
class EventsProvider : ContentProvider() {
    /**
     * create(null) gives an in-memory database that lives as long as the provider.
     */
    private val db = SQLiteDatabase.create(null).apply {
        // The columns carry ContactsContract.Data names: data1 is Event.START_DATE and data2 is
        // Event.TYPE.
        execSQL("CREATE TABLE data (display_name, contact_id, data1, data2 INTEGER, mimetype)")
        for ((name, date, type) in listOf(
            Triple("Ann", "19900520", 3), Triple("Bob", "1990-05-20", 3), Triple("Cat", "--05-20", 3),
            Triple("Dan", "1990年四月初五", 3), Triple("Eve", "1990-05-20", 4), Triple("Ann", "19900520", 3),
            Triple("Fay", "2000-01-01", 1), Triple("Gus", "", 3), Triple("Hal", "1990年十三月初一", 3)
        )) execSQL("INSERT INTO data VALUES (?, 1, ?, ?, ?)", arrayOf(name, date, type, Event.CONTENT_ITEM_TYPE))
    }

    /**
     * The caller's selection, args and order go straight to SQLite, so the code under test does
     * its own filtering.
     */
    override fun query(uri: Uri, columns: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        db.query("data", columns, selection, args, null, null, order)
    override fun onCreate() = true
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ContactBirthdaysTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun readsBirthdaysOnly_lunarFlaggedAndConverted_unreadableLogged() {
        // Resolver queries to the contacts authority now reach EventsProvider.
        Robolectric.setupContentProvider(EventsProvider::class.java, ContactsContract.AUTHORITY)
        val may20 = LocalDate(1990, 5, 20)
        // Fay (type 1, TYPE_ANNIVERSARY), Gus (empty date) and Hal (unreadable lunar month) are
        // absent. The second Ann row adds nothing.
        val expected = setOf(
            SimpleContact("Ann", may20), SimpleContact("Bob", may20),
            SimpleContact("Cat", LocalDate(LocalDate.now().year, 5, 20)),
            SimpleContact("Dan", LocalDate(1990, 4, 29), 1), SimpleContact("Eve", may20, 1)
        )
        val birthdays = ContactBirthdays.readContactBirthdays(app)
        assertEquals(expected, birthdays)
        // The display date keeps the lunar form, with the year written in Chinese numerals.
        assertEquals("一九九〇年四月初五", birthdays.single { it.name == "Dan" }.displayDate)
        // Compact 19900520 is shown in ISO form.
        assertEquals("1990-05-20", birthdays.single { it.name == "Ann" }.displayDate)
        // the unreadable lunar text alone reaches UMCrash's custom log (not set up here, so it says so)
        assertEquals(1, ShadowLog.getLogsForTag("UMCrash").count { it.msg.contains("CrashApi") })
    }

    @Test
    fun contactsPermission_onGrantedOnlyWhenGranted() {
        var granted = 0
        ContactBirthdays.requestContactsPermission { granted++ }
        // A refused request must not call the callback.
        answerPermissionRequest(false)
        assertEquals(0, granted)

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // With the permission already granted, the callback runs with no request to answer.
        ContactBirthdays.requestContactsPermission { granted++ }
        assertEquals(1, granted)
    }
}
