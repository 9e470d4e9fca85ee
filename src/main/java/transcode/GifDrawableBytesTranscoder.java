/*
 * Turns a GifDrawable resource into bytes by copying the drawable's backing ByteBuffer through
 * ByteBufferUtils.toBytes. Unlike the bitmap transcoder, it does not recycle its input.
 */
package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import bytes.BytesResource;

import load.Options;

import resource.Resource;

import utils.ByteBufferUtils;

import java.nio.ByteBuffer;

/**
 * [格式转换器]
 * <p> 将gif可绘制对象[GifDrawable]转换为字节数据[byte[]].
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> toTranscode, @NonNull Options options) {
        GifDrawable gifData = toTranscode.get();
        // The buffer is read directly from the drawable; the result is only as complete as this
        // buffer.
        ByteBuffer byteBuffer = gifData.getBuffer();
        return new BytesResource(ByteBufferUtils.toBytes(byteBuffer));
    }

}
