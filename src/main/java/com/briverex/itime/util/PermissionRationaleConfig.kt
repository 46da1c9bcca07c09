/*
 * Reads one switch from UMeng's remote config on each call. toBoolean() ignores letter case, so
 * "TRUE" also skips the rationale.
 */
package com.briverex.itime.util

import com.umeng.cconfig.UMRemoteConfig

/** Remote switches for permission requests, with defaults in R.xml.cloud_config_parms. */
object PermissionRationaleConfig {
    const val SKIP_RATIONALE_KEY = "skip_permission_rationale"

    /** Whether the rationale dialog is skipped; anything but "true" keeps it. */
    fun shouldSkipRationale(): Boolean {
        return UMRemoteConfig.getInstance().getConfigValue(SKIP_RATIONALE_KEY).toBoolean()
    }
}
