/*
 * Checks connectivity through utilcodex's NetworkUtils again on every call.
 */
package policy

import com.blankj.utilcode.util.NetworkUtils

object SyncPolicy {
    /** Syncing is allowed only while the device is online. */
    fun canSync(): Boolean = NetworkUtils.isConnected()
}
