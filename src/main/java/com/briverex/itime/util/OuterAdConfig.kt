/*
 * Wires the Umeng remote-config SDK to control an external promotional link: initialize sets XML
 * defaults and auto-update mode before init, and the listener activates each fetched config. The
 * getters read the link's image, URL and show flag from the config, isShowOuterChain gates that
 * flag behind a three-day cooldown kept in a persisted timestamp, and openOuterChain stamps that
 * time, opens the URL with a view intent and reports the open. initialize has to run before the
 * getters can see remote values.
 */
package com.briverex.itime.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener
import com.briverex.itime.PreferenceProperty
import com.briverex.itime.R
import org.joda.time.DateTime
import java.util.Date

object OuterAdConfig {


    const val OUTER_CHAIN_URL_KEY = "ad_outer_chain_url"
    const val OUTER_CHAIN_IMAGE_KEY = "ad_outer_chain_image"
    const val SHOW_OUTER_CHAIN_KEY = "ad_show_outer_chain"
    const val IMAGES_DIR = "images"

    /**
     * Epoch milliseconds of the last open; -1 means never opened, which skips the cooldown
     * entirely.
     */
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
            LogUtils.d("updateRemoteConfig", "new config actived")
            LogUtils.d("updateRemoteConfig", isShowOuterChain().toString())
            LogUtils.d("updateRemoteConfig", getOuterChainImage().toString())
            LogUtils.d("updateRemoteConfig", getOuterChainUrl().toString())
        }

        override fun onFetchComplete() {
            // Activates the values that were just fetched, so the getters can read them.
            UMRemoteConfig.getInstance().activeFetchConfig()
            LogUtils.d("updateRemoteConfig", "onFetchComplete")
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
        // Defaults from this XML resource answer reads until remote values are active.
        umRemoteConfig.setDefaults(R.xml.cloud_config_parms)
        // The SDK inits only once its config settings are set
        initRemoteConfig()
        umRemoteConfig.init(context)
    }

    /**
     * 是否显示外链, 动态控制
     * 如果已经显示过外链, 3天后才会显示
     */
    fun isShowOuterChain(): Boolean {
        val showDate: DateTime = DateTime(lastShowAdDate)
        val currentDate: DateTime = DateTime.now()

        // A null value or any text other than "true" (in any case) reads as false.
        val show = UMRemoteConfig.getInstance().getConfigValue(SHOW_OUTER_CHAIN_KEY).toBoolean()
        if (lastShowAdDate == -1L) {
            return show
        } else if (currentDate.minusDays(3) < showDate) {
            return false
        }
        return show
    }

    fun openOuterChain(url : String?) {
        url ?: return

        // Stamped before the launch so the cooldown in isShowOuterChain counts from this open.
        lastShowAdDate = Date().time
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(url)
        }
        ActivityUtils.startActivity(intent)

        AdStatsReporter.recordOuterChainOpened()
    }
}
