/*
 * Lets a model serve as its own data. The loader accepts every model and returns LoadData keyed by
 * an ObjectKey of the model, and its UnitFetcher hands the model straight back. One shared loader
 * and one shared factory serve every type through unchecked casts; neither class has instance
 * fields, so a single instance fits all types.
 */
package app.loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import app.signature.ObjectKey;

import load.DataSource;
import load.Options;

/**
 * A simple model loader that just wraps the model inside a {@link DataFetcher}.
 */
public class UnitModelLoader<Model> implements ModelLoader<Model, Model> {
    public static final UnitModelLoader<?> INSTANCE = new UnitModelLoader<>();

    @SuppressWarnings("unchecked")
    public static <T> UnitModelLoader<T> getInstance() {
        // Returns the shared INSTANCE cast to the caller's type instead of creating a new loader.
        return (UnitModelLoader<T>) INSTANCE;
    }

    @Deprecated
    public UnitModelLoader() {
        // Intentionally empty.
    }

    @Override
    public boolean handles(@NonNull Model model) {
        return true;
    }

    @Override
    public LoadData<Model> buildLoadData(@NonNull Model model, int width, int height,
                                         @NonNull Options options) {
        // Width, height and options are unused; the key is built from the model alone.
        return new LoadData<>(new ObjectKey(model), new UnitFetcher<>(model));
    }

    /**
     * Factory for producing {@link UnitModelLoader} instances.
     */
    @SuppressWarnings("unchecked")
    public static class UnitModelLoaderFactory<Model> implements ModelLoaderFactory<Model, Model> {
        public static final UnitModelLoaderFactory<?> FACTORY = new UnitModelLoaderFactory<>();

        public static <T> UnitModelLoaderFactory<T> getInstance() {
            return (UnitModelLoaderFactory<T>) FACTORY;
        }

        @Deprecated
        public UnitModelLoaderFactory() {
            // Intentionally empty.
        }

        @NonNull
        @Override
        public ModelLoader<Model, Model> build(MultiModelLoaderFactory multiFactory) {
            // Ignores the registry and returns the shared loader.
            return UnitModelLoader.getInstance();
        }
    }
    /**
     * Fetches the model as its own data.
     */
    public static class UnitFetcher<Model> implements DataFetcher<Model> {
        public final Model model;

        public UnitFetcher(Model model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Model> callback) {
            // Delivers the model at once, on the calling thread, so cleanup and cancel have
            // nothing to release or stop.
            callback.onDataReady(model);
        }

        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Class<Model> getDataClass() {
            // Runtime class of the model, which may be a subclass of the declared Model type.
            return (Class<Model>) model.getClass();
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Reported as local, since no fetching takes place.
            return DataSource.LOCAL;
        }
    }
}
