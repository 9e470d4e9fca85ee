package app.loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import app.signature.ObjectKey;

import load.Options;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base class for loading data from a {@link Uri}.
 *
 * @param <Data> The type of data that can be obtained for {@link Uri Uris}
 */
public class UriLoader<Data> implements ModelLoader<Uri, Data> {
    /**
     * Only these three schemes are claimed, and the match is exact. A Uri without a scheme gives
     * null, which no set entry matches, so handles returns false.
     */
    public static final Set<String> SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet<String>(
                            Arrays.asList(
                                    ContentResolver.SCHEME_FILE,
                                    ContentResolver.SCHEME_CONTENT,
                                    ContentResolver.SCHEME_ANDROID_RESOURCE)));

    /**
     * A concrete implementation of a {@link ModelLoaderFactory} for loading
     * {@link android.os.ParcelFileDescriptor ParcelFileDescriptors} from {@link Uri}.
     */
    public static class ParcelFileDescriptorUriFactory
            implements ModelLoaderFactory<Uri, ParcelFileDescriptor>,
            UriFetcherFactory<ParcelFileDescriptor> {
        public final ContentResolver resolver;

        public ParcelFileDescriptorUriFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public DataFetcher<ParcelFileDescriptor> buildFetcher(Uri uri) {
            return new FileDescriptorLocalUriFetcher(resolver, uri);
        }

        @NonNull
        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // The new loader keeps this factory and asks it for a fresh fetcher on every load.
            return new UriLoader<>(this);
        }
    }

    /**
     * A concrete implementation of a {@link ModelLoaderFactory} for loading
     * {@link InputStream InputStreams} from {@link Uri}.
     */
    public static class StreamUriFactory
            implements ModelLoaderFactory<Uri, InputStream>, UriFetcherFactory<InputStream> {
        public final ContentResolver resolver;

        public StreamUriFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public DataFetcher<InputStream> buildFetcher(Uri uri) {
            return new StreamLocalUriFetcher(resolver, uri);
        }

        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new UriLoader<>(this);
        }
    }

    /**
     * A concrete implementation of a {@link ModelLoaderFactory} for loading
     * {@link android.content.res.AssetFileDescriptor AssetFileDescriptors} from {@link Uri}.
     */
    public static final class AssetFileDescriptorUriFactory
            implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
            UriFetcherFactory<AssetFileDescriptor> {
        public final ContentResolver resolver;

        public AssetFileDescriptorUriFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public DataFetcher<AssetFileDescriptor> buildFetcher(Uri uri) {
            return new AssetFileDescriptorLocalUriFetcher(resolver, uri);
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new UriLoader<>(this);
        }
    }


    /**
     * Provides an instance of the type of {@link DataFetcher} required to obtain data for the type
     * of {@link Uri Uris} supported by this loader.
     *
     * @param <Data> An instance of the type of data obtained for {@link Uri Uris} by this loader.
     */
    public interface UriFetcherFactory<Data> {
        DataFetcher<Data> buildFetcher(Uri uri);
    }

    public final UriFetcherFactory<Data> factory;

    public UriLoader(UriFetcherFactory<Data> factory) {
        this.factory = factory;
    }

    @Override
    public LoadData<Data> buildLoadData(@NonNull Uri model, int width, int height,
                                        @NonNull Options options) {
        // Keyed on the Uri itself. The fetcher is created here and does not open the source until
        // it is asked to load.
        return new LoadData<>(new ObjectKey(model), factory.buildFetcher(model));
    }

    @Override
    public boolean handles(@NonNull Uri model) {
        return SCHEMES.contains(model.getScheme());
    }
}
