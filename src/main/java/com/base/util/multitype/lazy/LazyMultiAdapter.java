package com.base.util.multitype.lazy;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.base.util.multitype.MultiTypeAdapter;

import java.util.List;

import app.adapter.BaseRecyclerAdapter;
import header.HeaderViewCreator;

/**
 * A MultiTypeAdapter that asks its Loader for the next page once a row within preloadCount of the
 * last item is bound (once per list size).
 */
public class LazyMultiAdapter extends MultiTypeAdapter {
    /** Loads the next page of the list. */
    public interface Loader {
        void loadMore();
    }

    private final int preloadCount;
    private Loader loader;
    private int requestedAtSize = -1;

    public LazyMultiAdapter(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void addHeader(HeaderViewCreator creator) {
        addHeaderView(creator);
    }

    public void addFooter(HeaderViewCreator creator) {
        addFooterView(creator);
    }

    public int getDataCount() {
        return getItems().size();
    }

    public <T> Binding<T> register(Class<T> clazz) {
        return new Binding<>(clazz);
    }

    /** The binders of a class and the linker that picks one of them for each item. */
    public final class Binding<T> {
        private final Class<T> clazz;
        private BaseRecyclerAdapter<T, ?, ?>[] binders;

        Binding(Class<T> clazz) {
            this.clazz = clazz;
        }

        @SafeVarargs
        public final Binding<T> bind(BaseRecyclerAdapter<T, ?, ?>... binders) {
            this.binders = binders;
            return this;
        }

        public void link(ClassLinker<T> linker) {
            registerMany(clazz).to(binders).withLinker(linker);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        int size = getDataCount();
        int index = position - getHeaderCount();
        if (loader != null && size > 0 && index >= size - preloadCount && requestedAtSize != size) {
            requestedAtSize = size;
            loader.loadMore();
        }
    }
}
