/*
 * Passes a resource through unchanged so callers can use one code path when source and target
 * types match; a single shared instance serves every type.
 */
package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import load.Options;

import resource.Resource;

/**
 * [占位转换器]
 * <p> 返回其提供的资源而不对其进行任何转换。
 *
 * @param <Z> 待转的资源的类型
 */
public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {

    /**
     * One shared instance is enough because transcode never inspects or stores the value.
     */
    public static final UnitTranscoder<?> INSTANCE = new UnitTranscoder<>();

    @SuppressWarnings({"unchecked"})
    public static <Z> ResourceTranscoder<Z, Z> get() {
        // The unchecked cast holds for any Z since transcode returns exactly its argument.
        return (ResourceTranscoder<Z, Z>) INSTANCE;
    }

    @Nullable
    @Override
    public Resource<Z> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options) {
        return toTranscode;
    }
}
