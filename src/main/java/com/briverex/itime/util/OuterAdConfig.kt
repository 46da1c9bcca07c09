package com.briverex.itime.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.a_2
import com.blankj.utilcode.util.p0_2
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener
import com.briverex.itime.PreferenceProperty
import com.briverex.itime.R
import org.joda.time.u_2
import java.util.Date

object OuterAdConfig {


    const val OUTER_CHAIN_URL_KEY = "ad_outer_chain_url"
    const val OUTER_CHAIN_IMAGE_KEY = "ad_outer_chain_image"
    const val SHOW_OUTER_CHAIN_KEY = "ad_show_outer_chain"
    const val IMAGES_DIR = "images"

    private val showAdDatePref = PreferenceProperty<Long>("show_outer_ad_date", -1L)
    private var lastShowAdDate: Long by showAdDatePref

    private fun initRemoteConfig() {
        // 使用自动更新模式
        UMRemoteConfig.getInstance()
            .setConfigSettings(RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true) // true表示自动更新云端参数值; false表示手动更新.
                .build())
        UMRemoteConfig.getInstance().setOnNewConfigfecthed(RemoteConfigListener())
    }


    private class RemoteConfigListener : OnConfigStatusChangedListener {
        override fun onActiveComplete() {
            p0_2.F("updateRemoteConfig", "new config actived")
            p0_2.F("updateRemoteConfig", isShowOuterChain().toString())
            p0_2.F("updateRemoteConfig", getOuterChainImage().toString())
            p0_2.F("updateRemoteConfig", getOuterChainUrl().toString())
        }

        override fun onFetchComplete() {
            // Fetched values are applied right away rather than on the next launch.
            UMRemoteConfig.getInstance().activeFetchConfig()
            p0_2.F("updateRemoteConfig", "onFetchComplete")
        }
    }

    fun getOuterChainImage(): String? {
        return UMRemoteConfig.getInstance().getConfigValue(OUTER_CHAIN_IMAGE_KEY)
    }

    fun getOuterChainUrl(): String? {
        return UMRemoteConfig.getInstance().getConfigValue(OUTER_CHAIN_URL_KEY)
    }

    fun initialize(context: Context) {
        val umRemoteConfig: UMRemoteConfig = UMRemoteConfig.getInstance()
        umRemoteConfig.setDefaults(R.xml.cloud_config_parms)
        umRemoteConfig.init(context)
        initRemoteConfig()
    }

    /**
     * 是否显示外链, 动态控制
     * 如果已经显示过外链, 3天后才会显示
     */
    fun isShowOuterChain(): Boolean {
        val showDate: u_2 = u_2(lastShowAdDate)
        val currentDate: u_2 = u_2.a1()

        // A missing value gives null, and String?.toBoolean() turns null or anything but "true"
        // (any case) into false.
        val show = UMRemoteConfig.getInstance().getConfigValue(SHOW_OUTER_CHAIN_KEY).toBoolean()
        // -1 is the preference default, meaning no outer link has been opened yet, so only the
        // remote flag decides.
        if (lastShowAdDate == -1L) {
            return show
        } else if (currentDate.F0(3) < showDate) {
            return false
        }
        return show
    }

    fun openOuterChain(url : String?) {
        // A null url opens nothing and leaves the stored date unchanged.
        url ?: return

        // Recorded before the view intent starts, so the next isShowOuterChain call already sees
        // this open.
        lastShowAdDate = Date().time
        val uri = Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(url)
        }
        a_2.O0(uri)

        AdStatsReporter.recordOuterChainOpened()
    }
}
