/*
 * Turns a Bitmap resource into a byte[] resource by compressing it in memory with a fixed format
 * and quality, JPEG at 100 unless the two-argument constructor is used. The input resource is
 * recycled once compressed.
 */
package transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bytes.BytesResource;

import load.Options;

import resource.Resource;

import java.io.ByteArrayOutputStream;

/**
 * [格式转换器]
 * <p> 将位图[Bitmap]转换为字节数据[byte[]].
 */
public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {

    /**
     * [格式]
     */
    public final Bitmap.CompressFormat format;

    /**
     * [质量]
     */
    public final int quality;

    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTranscoder(@NonNull Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Compresses the whole bitmap into an in-memory stream, whose contents become the result.
        toTranscode.get().compress(format, quality, os);
        // Recycled right after use, so callers must not touch the input resource after transcode.
        toTranscode.recycle();
        return new BytesResource(os.toByteArray());
    }

}
