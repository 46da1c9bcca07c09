/*
 * Requests access to images in a way that depends on the Android version: below Android 13
 * (TIRAMISU) it asks for the STORAGE group, and from 13 on it asks for READ_MEDIA_IMAGES. Both
 * paths send the library's explain step to showRationaleDialog. Through ShouldRequest.start, the
 * dialog tells the pending request whether to go on. Each final outcome is passed to the caller's
 * onGranted or onDenied. Only the Android 13 path can show a toast on denial, and showToast
 * controls that.
 */
package com.briverex.itime.util

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.blankj.utilcode.util.PermissionUtils
import com.briverex.itime.R

/**
 * 存储权限助手类，用于处理应用中的存储权限需求
 */
object StoragePermissionHelper {

    /**
     * 请求存储权限
     *
     * @param onGranted 权限已授予时的回调
     * @param onDenied 权限被拒绝时的回调
     * @param showToast Android 13 及以上权限被拒绝时是否弹出提示，默认为true
     */
    fun requestStoragePermission(
        onGranted: () -> Unit,
        onDenied: () -> Unit = {},
        showToast: Boolean = true
    ) {
        // READ_MEDIA_IMAGES exists only from API 33, so older devices are asked for the storage
        // group instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.permission("STORAGE")
                .explain { activity: UtilsTransActivity, denied: List<String>, shouldRequest: PermissionUtils.OnExplainListener.ShouldRequest ->
                    requestStorageLegacy(activity, denied, shouldRequest)
                }
                .callback(object : PermissionUtils.SimpleCallback {
                    // On this path a denial never shows a toast, whatever showToast is set to.
                    override fun onDenied() {
                        onDenied.invoke()
                    }

                    // SuppressLint only silences a lint check and has no effect at run time.
                    @SuppressLint("MissingPermission")
                    override fun onGranted() {
                        onGranted.invoke()
                    }
                }).request()
        } else {
            PermissionUtils.permission("android.permission.READ_MEDIA_IMAGES")
                .explain { activity: UtilsTransActivity, denied: List<String>, shouldRequest: PermissionUtils.OnExplainListener.ShouldRequest ->
                    requestMediaImages(activity, denied, shouldRequest)
                }
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onDenied() {
                        // With showToast set to false, the caller still gets onDenied but no
                        // message is shown.
                        if (showToast) {
                            ToastUtils.showShort(R.string.open_storage_permission)
                        }
                        onDenied.invoke()
                    }

                    @SuppressLint("MissingPermission")
                    override fun onGranted() {
                        onGranted.invoke()
                    }
                }).request()
        }
    }

    /**
     * 显示Android 13以下版本存储权限的申请说明
     */
    private fun requestStorageLegacy(
        activity: UtilsTransActivity,
        denied: List<String>,
        shouldRequest: PermissionUtils.OnExplainListener.ShouldRequest
    ) {
        // The title and message here match the Android 13 path word for word, so users see the
        // same rationale on both paths.
        val title = "存储权限申请"
        val msg = "我们需要访问您的存储空间以修改或保存您的图片（例如用户头像、生日和事项图片）"
        showRationaleDialog(title, msg, activity, denied, shouldRequest)
    }

    /**
     * 显示Android 13及以上版本媒体图片权限的申请说明
     */
    private fun requestMediaImages(
        activity: UtilsTransActivity,
        denied: List<String>,
        shouldRequest: PermissionUtils.OnExplainListener.ShouldRequest
    ) {
        // The text is the same as in requestStorageLegacy. Only the permission being explained
        // differs.
        val title = "存储权限申请"
        val msg = "我们需要访问您的存储空间以修改或保存您的图片（例如用户头像、生日和事项图片）"
        showRationaleDialog(title, msg, activity, denied, shouldRequest)
    }

    /**
     * 显示权限申请理由对话框
     *
     * @param title 对话框标题
     * @param message 对话框消息
     * @param context 上下文
     * @param denied 被拒绝的权限列表
     * @param shouldRequest 权限请求回调
     */
    fun showRationaleDialog(
        title: String,
        message: String,
        context: Context,
        denied: List<String>,
        shouldRequest: PermissionUtils.OnExplainListener.ShouldRequest
    ) {
        // When shouldSkipRationale() is true, no dialog appears and the request proceeds as if
        // accepted. The positive button passes true and the negative passes false. Dismissing the
        // dialog with back or an outside touch cancels it, which passes false too.
        if (!PermissionRationaleConfig.shouldSkipRationale()) {
            // The context passed in is the UtilsTransActivity from the explain step. AlertDialog
            // needs an activity context to show.
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setOnCancelListener { onRationaleRejected(shouldRequest, it, 0) }
                .setPositiveButton("知道了") { di: DialogInterface?, i: Int ->
                    onRationaleAccepted(
                        shouldRequest,
                        di,
                        i
                    )
                }
                .setNegativeButton("取消") { di: DialogInterface?, i: Int ->
                    onRationaleRejected(
                        shouldRequest,
                        di,
                        i
                    )
                }
                .show()
        } else {
            shouldRequest.start(true)
        }
    }

    /**
     * The dialog and button index are not used. Pressing the button only lets the request
     * continue.
     */
    private fun onRationaleAccepted(shouldRequest: PermissionUtils.OnExplainListener.ShouldRequest, di: DialogInterface?, i: Int) {
        shouldRequest.start(true)
    }

    /**
     * Passing false tells the pending request not to go on to the system prompt.
     */
    private fun onRationaleRejected(shouldRequest: PermissionUtils.OnExplainListener.ShouldRequest, di: DialogInterface?, i: Int) {
        shouldRequest.start(false)
    }
}
