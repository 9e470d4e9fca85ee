package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import load.Options;

import resource.Resource;

/**
 * 用于将 transform（转换）后的资源类型转码为另外的资源类型的接口
 *
 * <p>例如，将 {@link android.graphics.Bitmap} 转码为 {@link android.graphics.drawable.BitmapDrawable}.
 *
 * @param <Z> 转码前的类型
 * @param <R> 转码后的类型
 */
public interface ResourceTranscoder<Z, R> {

    /**
     * 返回转码后的资源
     */
    @Nullable
    Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options);
}
