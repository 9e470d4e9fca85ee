/*
 * View types carry the row kind. Header n gets Integer.MIN_VALUE + n, footer n gets
 * Integer.MIN_VALUE / 2 + n, and an item row gets the index of its Entry, which is zero or more.
 * getItemViewType encodes the type, onCreateViewHolder decodes it into a creator or a binder, and
 * onBindViewHolder and onViewAttachedToWindow use the holder's type to reach the same binder.
 * Entries are only ever appended, so an item's type stays stable once registered.
 */
package com.base.util.multitype;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.BaseRecyclerAdapter;
import header.HeaderViewCreator;

/**
 * A RecyclerView adapter whose rows are fixed header views, then the items, then fixed footer
 * views. Each item is bound by the binder registered for its class; a class registered with
 * several binders picks one per item through its ClassLinker.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Headers use types from -2147483648 upward and footers from -1073741824 upward. Fewer than
     * 2^30 headers stay below the footer range, and fewer than 2^30 footers stay negative.
     */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;

    /**
     * Never null: setItems(null) stores an empty list.
     */
    private List<?> items = Collections.emptyList();
    private final List<HeaderViewCreator> headers = new ArrayList<>();
    private final List<HeaderViewCreator> footers = new ArrayList<>();
    /** One entry per binder; the entry's index is the view type of its rows. */
    private final List<Entry> entries = new ArrayList<>();

    private static final class Entry {
        final Class<?> clazz;
        final BaseRecyclerAdapter binder;
        /**
         * Null for entries added through register. Entries added through withLinker all share the
         * same linker.
         */
        final ClassLinker linker;

        Entry(Class<?> clazz, BaseRecyclerAdapter binder, ClassLinker linker) {
            this.clazz = clazz;
            this.binder = binder;
            this.linker = linker;
        }
    }

    /** Chooses, for one item, the class of the binder that shows it. */
    public interface ClassLinker<T> {
        Class<?> index(T item);
    }

    /** The binders of a class registered through registerMany. */
    public final class OneToManyFlow<T> {
        private final Class<T> clazz;
        private BaseRecyclerAdapter[] binders;

        OneToManyFlow(Class<T> clazz) {
            this.clazz = clazz;
        }

        @SafeVarargs
        public final OneToManyFlow<T> to(BaseRecyclerAdapter<T, ?, ?>... binders) {
            this.binders = binders;
            return this;
        }

        /**
         * to() must run first, because binders is read here. The entries are appended in binder
         * order, so those indexes become their view types.
         */
        public void withLinker(ClassLinker<T> linker) {
            for (BaseRecyclerAdapter binder : binders) {
                entries.add(new Entry(clazz, binder, linker));
            }
        }

        public void withClassLinker(ClassLinker<T> linker) {
            withLinker(linker);
        }
    }

    /**
     * Registering the same class again appends a second entry, but typeOf stops at the first entry
     * of that class that has no linker, so the later one is never chosen.
     */
    public <T> void register(Class<? extends T> clazz, BaseRecyclerAdapter<T, ?, ?> binder) {
        entries.add(new Entry(clazz, binder, null));
    }

    public <T> OneToManyFlow<T> registerMany(Class<T> clazz) {
        return new OneToManyFlow<>(clazz);
    }

    public <T> OneToManyFlow<T> registerOneToMany(Class<T> clazz) {
        return registerMany(clazz);
    }

    public void addHeaderView(HeaderViewCreator creator) {
        headers.add(creator);
    }

    public void setHeaderViewCreator(HeaderViewCreator creator) {
        addHeaderView(creator);
    }

    public void addFooterView(HeaderViewCreator creator) {
        footers.add(creator);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    public List<?> getItems() {
        return items;
    }

    public void setItems(List<?> items) {
        this.items = items == null ? Collections.emptyList() : items;
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 headers, 3 items and 1 footer: positions 0 and 1 are headers, positions 2
        // to 4 are items 0 to 2, and position 5 gives index 3, which becomes footer type
        // FOOTER_TYPE + 0.
        if (position < headers.size()) {
            return HEADER_TYPE + position;
        }
        int index = position - headers.size();
        if (index >= items.size()) {
            return FOOTER_TYPE + index - items.size();
        }
        return typeOf(items.get(index));
    }

    @SuppressWarnings("unchecked")
    private int typeOf(Object item) {
        // An entry whose class is exactly the item's class wins first. Failing that, the first
        // registered supertype of the item's class wins. If neither is found, the method throws.
        Class<?> clazz = null;
        for (Entry entry : entries) {
            if (entry.clazz == item.getClass()) {
                clazz = entry.clazz;
                break;
            }
        }
        if (clazz == null) {
            for (Entry entry : entries) {
                if (entry.clazz.isInstance(item)) {
                    clazz = entry.clazz;
                    break;
                }
            }
        }
        if (clazz == null) {
            throw new IllegalStateException("No binder registered for " + item.getClass().getName());
        }
        Class<?> binderClass = null;
        // Among the entries of that class, in registration order, the first one with no linker
        // wins. Otherwise the linker is asked once, and the entry whose binder's run-time class
        // equals its answer wins.
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            if (entry.clazz != clazz) {
                continue;
            }
            if (entry.linker == null) {
                return i;
            }
            if (binderClass == null) {
                binderClass = entry.linker.index(item);
            }
            if (entry.binder.getClass() == binderClass) {
                return i;
            }
        }
        // Reached when the linker's answer, which may be null, matches none of that class's
        // binders.
        throw new IllegalStateException("The linker of " + clazz.getName() + " gave no registered binder: " + binderClass);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Below FOOTER_TYPE is a header, from FOOTER_TYPE to -1 is a footer, and zero or more is
        // an entry index. For example, MIN_VALUE + 1 maps to headers.get(1).
        if (viewType < FOOTER_TYPE) {
            return fixedHolder(headers.get(viewType - HEADER_TYPE).createView(inflater, parent));
        }
        if (viewType < 0) {
            return fixedHolder(footers.get(viewType - FOOTER_TYPE).createView(inflater, parent));
        }
        return entries.get(viewType).binder.onCreateViewHolder(inflater, parent);
    }

    /**
     * A view built without layout params is given full-width, wrap-content ones.
     */
    private static RecyclerView.ViewHolder fixedHolder(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The call without payloads goes through the payload version with an empty list, so
        // binders only ever see one bind path.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int type = holder.getItemViewType();
        // Header and footer rows are never bound; their views are complete as their creators make
        // them.
        if (type < 0) {
            return;
        }
        // The adapter position is shifted past the headers to index into items.
        int index = position - headers.size();
        entries.get(type).binder.onBindViewHolder(holder, index, items.get(index), payloads);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Only item rows forward the attach event, to the binder that created them.
        int type = holder.getItemViewType();
        if (type >= 0) {
            entries.get(type).binder.onViewAttachedToWindow(holder);
        }
    }
}
