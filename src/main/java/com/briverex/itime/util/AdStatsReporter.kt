package com.briverex.itime.util

import com.blankj.utilcode.util.Utils
import com.umeng.analytics.MobclickAgent

/** Reports ad events to UMeng analytics. */
object AdStatsReporter {
    const val OUTER_CHAIN_OPENED_EVENT = "outer_chain_opened"

    fun recordOuterChainOpened() {
        MobclickAgent.onEvent(Utils.getApp(), OUTER_CHAIN_OPENED_EVENT)
    }
}
