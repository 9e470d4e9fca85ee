/*
 * Turns a Bitmap resource into a BitmapDrawable resource by handing it, with the stored Resources,
 * to DrawableResourceWrapper.obtain.
 */
package transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import utils.ResourceHelper;

import load.Options;

import resource.Resource;

import bitmap.DrawableResourceWrapper;

/**
 * [格式转换器]
 * <p> 将位图[Bitmap]转换为可绘制对象[Drawable].
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {

    public final Resources resources;

    public BitmapDrawableTranscoder(@NonNull Resources resources) {
        // Resources is passed through ResourceHelper.checkNotNull at construction, before any
        // transcode.
        this.resources = ResourceHelper.checkNotNull(resources);
    }

    @Nullable
    @Override
    public Resource<BitmapDrawable> transcode(@NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
        // No pixels are copied here; the wrapper is built from the given resource and the
        // Resources.
        return DrawableResourceWrapper.obtain(resources, toTranscode);
    }

}
