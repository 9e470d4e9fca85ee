/*
 * Turns a Drawable resource into bytes by picking a delegate from the drawable's runtime type. A
 * BitmapDrawable's bitmap is rewrapped as a Bitmap resource with the pool and sent to the bitmap
 * transcoder; a GifDrawable resource is passed as is to the gif transcoder. Other drawable types
 * give null.
 */
package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import load.Options;

import resource.Resource;

import pool.BitmapPool;

import bitmap.BitmapResources;

/**
 * [格式转换器]
 * <p> 将可绘制对象[Drawable]转换为字节数据[byte[]].
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {

    /**
     * Handed to BitmapResources.obtain when a BitmapDrawable's bitmap is rewrapped.
     */
    public final BitmapPool bitmapPool;
    public final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    public final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(@NonNull BitmapPool bitmapPool,
                                   @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
                                   @NonNull ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @NonNull
    public static Resource<GifDrawable> asGifResource(@NonNull Resource<Drawable> toConvert) {
        //noinspection unchecked,rawtypes
        return (Resource<GifDrawable>) (Resource) toConvert;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode,
                                      @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // A new resource is built around the drawable's bitmap, so the bitmap transcoder acts
            // on that wrapper, not on the original Drawable resource.
            Resource<Bitmap> bitmapResource = BitmapResources.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool);
            return bitmapTranscoder.transcode(bitmapResource, options);
        } else if (drawable instanceof GifDrawable) {
            return gifTranscoder.transcode(asGifResource(toTranscode), options);
        } else {
            // 不支持的可绘制对象类型
            return null;
        }
    }

}
