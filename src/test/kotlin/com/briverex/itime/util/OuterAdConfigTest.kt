/*
 * Tests OuterAdConfig against UMRemoteConfig: the defaults set at App start, values delivered
 * through receiveRemoteConfig, opening the link, and the hide window stored in a preference. The
 * steps depend on order. The link shows only after the delivery. Opening it records a time that
 * the last checks then overwrite.
 */
package com.briverex.itime.util

import android.content.Intent
import com.briverex.itime.PreferenceProperty
import com.briverex.itime.receiveRemoteConfig
import com.umeng.cconfig.UMRemoteConfig
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OuterAdConfigTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun defaultsThenServerValues_hiddenForThreeDaysAfterOpen() {
        // App's start ran initialize
        assertEquals("false", UMRemoteConfig.getInstance().getConfigValue(OuterAdConfig.SHOW_OUTER_CHAIN_KEY))
        // The default "false" keeps the link hidden.
        assertFalse(OuterAdConfig.isShowOuterChain())

        receiveRemoteConfig(OuterAdConfig.SHOW_OUTER_CHAIN_KEY to "true", OuterAdConfig.OUTER_CHAIN_URL_KEY to "https://ad.test/x",
            OuterAdConfig.OUTER_CHAIN_IMAGE_KEY to "https://ad.test/x.png")
        assertEquals("https://ad.test/x", OuterAdConfig.getOuterChainUrl())
        assertEquals("https://ad.test/x.png", OuterAdConfig.getOuterChainImage())
        assertTrue(OuterAdConfig.isShowOuterChain())

        // A null URL starts no activity and records no open, so the link stays shown.
        OuterAdConfig.openOuterChain(null)
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(OuterAdConfig.isShowOuterChain())

        OuterAdConfig.openOuterChain(OuterAdConfig.getOuterChainUrl())
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://ad.test/x", opened.action to opened.dataString)
        // Opening the link hides it.
        assertFalse(OuterAdConfig.isShowOuterChain())

        var openedAt by PreferenceProperty("show_outer_ad_date", -1L)
        // Opened two days ago it stays hidden; four days ago it shows again, so the limit lies
        // between the two.
        openedAt = DateTime.now().minusDays(2).millis
        assertFalse(OuterAdConfig.isShowOuterChain())
        openedAt = DateTime.now().minusDays(4).millis
        assertTrue(OuterAdConfig.isShowOuterChain())
    }
}
