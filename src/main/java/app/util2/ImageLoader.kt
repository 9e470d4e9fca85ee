/*
 * Wraps Glide with four kinds of entry point: a blocking download to a file, loads into an
 * ImageView with optional listeners or options, a load with a placeholder, and a preload that
 * reports size through ImageLoadListener. Each one returns early on missing input and swallows any
 * Throwable from Glide. Failures therefore show up only as a null file, an unchanged view or
 * onFailed.
 */
package app.util2

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import app.thread.ThreadUtils

import java.io.File

/**
 * Glide操作相关工具类
 */
object ImageLoader {
    /**
     * 图片下载
     * @param url 图片链接
     */
    fun downloadFile(context: Context?, url: String?): File? {
        // The download blocks on submit().get() until the file is ready, so calls on the main
        // thread are refused and return null, as are blank URLs.
        if (context == null || url == null || url.isBlank() || ThreadUtils.isMainThread()) {
            return null
        }

        try {
            // DATA disk caching stores the unmodified source data, which asFile hands back as a
            // file.
            return Glide.with(context)
                .asFile()
                .load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                .submit()
                .get()
        } catch (e: Throwable) {
            /* no-op */
        }
        return null
    }

    /**
     * 加载GIF
     */
    fun loadGif(context: Context?, url: String?, iv: ImageView?, listener: RequestListener<GifDrawable>?) {
        if (context == null || url == null || url.isBlank() || iv == null) {
            return
        }

        try {
            // listener replaces any listener set earlier on this request, unlike addListener in
            // loadWithListener.
            Glide.with(context)
                .asGif()
                .load(url)
                .listener(listener)
                .into(iv)
        } catch (e: Throwable) {
            /* no-op */
        }
    }

    /**
     * 加载图片
     */
    fun loadInto(context: Context?, url: String?, iv: ImageView?) {
        loadWithListener(context, url, iv, null)
    }

    fun loadWithListener(context: Context?, url: String?, iv: ImageView?, listener: RequestListener<Drawable>?) {
        if (context == null || url == null || url.isBlank() || iv == null) {
            return
        }

        try {
            // addListener with null adds nothing, so loadInto behaves as a plain load.
            Glide.with(context)
                .load(url)
                .addListener(listener)
                .into(iv)
        } catch (e: Throwable) {
            /* no-op */
        }
    }

    /**
     * 加载图片.
     */
    fun loadWithTransform(
        context: Context?,
        url: String?,
        iv: ImageView?,
        listener: RequestListener<Drawable>?,
        requestOption: RequestOptions?
    ) {
        // Also requires requestOption; without options it does nothing rather than falling back to
        // a plain load.
        if (context == null || url == null || url.isBlank()
            || iv == null
            || requestOption == null
        ) {
            return
        }

        try {
            Glide.with(context)
                .load(url)
                .apply(requestOption)
                .addListener(listener)
                .into(iv)
        } catch (e: Throwable) {
            /* no-op */
        }
    }

    fun loadPlaceholder(
        context: Context?,
        url: String?,
        iv: ImageView?,
        @DrawableRes placeholder: Int
    ) {
        // Only the context and view are checked. A null or blank url still reaches Glide, which
        // then shows the error drawable, here the same placeholder.
        if (context == null || iv == null) {
            return
        }

        try {
            Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .into(iv)
        } catch (e: Throwable) {
            /* no-op */
        }
    }

    /**
     * 预加载 获取图片宽高
     */
    fun preloadWithCallback(context: Context?, url: String?, listener: ImageLoadListener?) {
        if (context == null || url == null || url.isBlank()) {
            listener?.onFailed()
            return
        }

        // preload fetches into Glide's caches without a target view, so the callback is the only
        // way to learn the result.
        try {
            Glide.with(context)
                .load(url)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        var width = 0
                        var height = 0
                        try {
                            // Intrinsic sizes are in pixels and can be -1 for drawables without a
                            // fixed size; they are passed on unchanged.
                            width = resource.intrinsicWidth
                            height = resource.intrinsicHeight
                        } catch (e: Throwable) {
                            width = 0
                        }

                        listener?.onLoaded(ImageInfo(url, true, width, height))
                        // Returning false lets Glide carry on with its normal handling of the
                        // result.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        listener?.onFailed()
                        return false
                    }
                })
                .preload()
        } catch (e: Throwable) {
            // A Throwable thrown while building the request is reported the same way as a failed
            // load.
            listener?.onFailed()
        }
    }
}
