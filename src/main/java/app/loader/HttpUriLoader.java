package app.loader;

import android.net.Uri;

import androidx.annotation.NonNull;

import load.Options;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A wrapper for converting {@link Uri Uris} to {@link GlideUrl GlideUrls}
 * and delegating to a wrapped {@link ModelLoader}.
 *
 * <p>Only http and https URIs are handled by this loader.</p>
 *
 */
public class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {

    /**
     * Matched exactly as Uri.getScheme returns it, so an upper-case scheme such as "HTTP" is not
     * handled.
     */
    public static final Set<String> SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet<String>(
                            Arrays.asList("http", "https")));

    public final ModelLoader<GlideUrl, Data> glideUrlLoader;


    /**
     * Factory for loading {@link InputStream InputStreams} from {@link Uri Uris}.
     */
    public static class HttpUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory registry) {
            return new HttpUriLoader<>(registry.build(GlideUrl.class, InputStream.class));
        }
    }

    /**
     * @param glideUrlLoader A loader for {@link GlideUrl GlideUrls} that this class will delegate
     */
    public HttpUriLoader(ModelLoader<GlideUrl, Data> glideUrlLoader) {
        this.glideUrlLoader = glideUrlLoader;
    }

    @Override
    public LoadData<Data> buildLoadData(@NonNull Uri uri, int width, int height,
                                        @NonNull Options options) {
        // The Uri is passed on as its full string form, including any query and fragment.
        GlideUrl glideUrl = new GlideUrl(uri.toString());
        return glideUrlLoader.buildLoadData(glideUrl, width, height, options);
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        return SCHEMES.contains(uri.getScheme());
    }
}
