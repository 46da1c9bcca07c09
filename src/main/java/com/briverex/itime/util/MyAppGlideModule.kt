/*
 * Sets Glide's global configuration when Glide initializes: debug logging, default options for
 * every request, a 200 MB internal-storage disk cache and a 30 MB LRU bitmap pool.
 */
package com.briverex.itime.util

import android.content.Context
import android.util.Log
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.briverex.itime.R

@GlideModule
class MyAppGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setLogLevel(Log.DEBUG)

        // 修改加载过程中的默认参数
        val requestOptions = RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 对原始图片和缩放后的图片都进行缓存
            .placeholder(R.drawable.default_picture)
            .error(R.drawable.default_picture)

        // Requests may still override these defaults; RGB_565 stores 2 bytes per pixel instead of
        // 4 and drops alpha, so a 1000x1000 image takes about 2 MB.
        builder.setDefaultRequestOptions(requestOptions)

        // 内部存储空间缓存路径，缓存文件大小为200MB
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, 200L * 1024 * 1024))
        //构建一个预留30MB的图片池
        builder.setBitmapPool(LruBitmapPool(30L * 1024 * 1024))
    }
}
