/*
 * Counts each outer chain opening as one UMeng event, using the application as context.
 */
package com.briverex.itime.util

import com.blankj.utilcode.util.Utils
import com.umeng.analytics.MobclickAgent

/** Reports ad events to UMeng analytics. */
object AdStatsReporter {
    fun recordOuterChainOpened() {
        MobclickAgent.onEvent(Utils.getApp(), "outer_chain_opened")
    }
}
