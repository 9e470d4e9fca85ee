package app.util2

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable

import app.threading.ThreadUtils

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
        // Returns null on the main thread, for a null or blank url, or without a context; no
        // request is started then.
        if (context == null || url == null || url.isBlank() || ThreadUtils.isMainThread()) {
            return null
        }

        // Any failure during the request yields null instead of propagating.
        try {
            return Glide.with(context)
                .o()
                .load(url)
                .a(x0.i_2.o0(i0.j_2.c))
                .I0()
                .get()
        } catch (e: Throwable) {
            /* no-op */
        }
        return null
    }

    /**
     * 加载GIF
     */
    fun loadGif(context: Context?, url: String?, iv: ImageView?, listener: x0.h_2<GifDrawable>?) {
        // A missing context, url or view makes the call a silent no-op.
        if (context == null || url == null || url.isBlank() || iv == null) {
            return
        }

        // An exception while starting the request is swallowed and the listener is not told.
        try {
            Glide.with(context)
                .l()
                .load(url)
                .m0(listener)
                .into(iv)
        } catch (e: Throwable) {
            /* no-op */
        }
    }

    /**
     * 加载图片
     */
    fun loadInto(context: Context?, url: String?, iv: ImageView?) {
        // Same as loadWithListener with no listener.
        loadWithListener(context, url, iv, null)
    }

    fun loadWithListener(context: Context?, url: String?, iv: ImageView?, listener: x0.h_2<Drawable>?) {
        if (context == null || url == null || url.isBlank() || iv == null) {
            return
        }

        try {
            Glide.with(context)
                .load(url)
                .A0(listener)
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
        listener: x0.h_2<Drawable>?,
        requestOption: x0.i_2?
    ) {
        // requestOption is required here; a null option skips the load entirely rather than
        // loading without it.
        if (context == null || url == null || url.isBlank()
            || iv == null
            || requestOption == null
        ) {
            return
        }

        try {
            Glide.with(context)
                .load(url)
                .a(requestOption)
                .A0(listener)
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
        // Unlike the other loaders, url may be null or blank here and is still passed on to load.
        if (context == null || iv == null) {
            return
        }

        try {
            Glide.with(context)
                .load(url)
                .V(placeholder)
                .g(placeholder)
                .into(iv)
        } catch (e: Throwable) {
            /* no-op */
        }
    }

    /**
     * 预加载 获取图片宽高
     */
    fun preloadWithCallback(context: Context?, url: String?, listener: ImageLoadListener?) {
        // Invalid input reports failure at once instead of returning silently.
        if (context == null || url == null || url.isBlank()) {
            listener?.onFailed()
            return
        }

        try {
            Glide.with(context)
                .load(url)
                .m0(object : x0.h_2<Drawable> {
                    override fun a(
                        resource: Drawable,
                        model: Any,
                        target: y0.i_2<Drawable>?,
                        dataSource: g0.a_2,
                        isFirstResource: Boolean
                    ): Boolean {
                        // If reading either size throws, both end up 0.
                        var width = 0
                        var height = 0
                        try {
                            width = resource.intrinsicWidth
                            height = resource.intrinsicHeight
                        } catch (e: Throwable) {
                            width = 0
                        }

                        // Reports the url that was requested, not the model Glide passes back.
                        listener?.onLoaded(ImageInfo(url, true, width, height))
                        return false
                    }

                    override fun g(e: i0.q_2?, model: Any?, target: y0.i_2<Drawable>, isFirstResource: Boolean): Boolean {
                        listener?.onFailed()
                        return false
                    }
                })
                .G0()
        } catch (e: Throwable) {
            // A failure to start the request is also reported as onFailed.
            listener?.onFailed()
        }
    }
}
