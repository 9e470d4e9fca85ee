/*
 * Wraps androidx pools so that acquire falls back to a factory when the pool is empty, and each
 * released object passes through a resetter before it is offered back. Objects implementing
 * Poolable have their PoolState flag set on release and cleared on acquire. List pools clear each
 * list on release and use a SynchronizedPool, with 20 entries by default.
 */
package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
  public static final Resetter<Object> EMPTY_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
          // Do nothing.
        }
      };

  @NonNull
  public static <T extends Poolable> Pool<T> createPool(@NonNull Pool<T> pool,
      @NonNull Factory<T> factory) {
    return createPoolWithResetter(pool, factory, FactoryPools.<T>emptyResetter());
  }

  @NonNull
  public static <T> Pool<T> createPoolWithResetter(@NonNull Pool<T> pool,
      @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }

  @NonNull
  public static <T> Resetter<T> emptyResetter() {
    // The unchecked cast cannot fail at runtime, because the shared resetter never uses its
    // argument.
    return (Resetter<T>) EMPTY_RESETTER;
  }


  @NonNull
  public static <T extends Poolable> Pool<T> createSynchronizedPool(int size,
      @NonNull Factory<T> factory) {
    return createPool(new SynchronizedPool<>(size), factory);
  }

  @NonNull
  public static <T> Pool<List<T>> createDefaultListPool() {
    return createListPool(20);
  }

  @NonNull
  public static <T> Pool<List<T>> createListPool(int size) {
    final Pool<List<T>> pool = new SynchronizedPool<>(size);
    Factory<List<T>> factory = new Factory<List<T>>() {
      @NonNull
      @Override
      public List<T> create() {
        return new ArrayList<>();
      }
    };
    Resetter<List<T>> resetter = new Resetter<List<T>>() {
      @Override
      public void reset(@NonNull List<T> object) {
        object.clear();
      }
    };
    return createPoolWithResetter(pool, factory, resetter);
  }

  public static final class FactoryPool<T> implements Pool<T> {
    public final Factory<T> factory;
    public final Resetter<T> resetter;
    public final Pool<T> pool;

    public FactoryPool(@NonNull Pool<T> pool, @NonNull Factory<T> factory,
        @NonNull Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      T result = pool.acquire();
      // An empty pool yields null, so a new object is made instead; acquire returns null only if
      // the factory does.
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      if (result instanceof Poolable) {
        ((Poolable) result).getPoolState().setInPool(false);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // The flag is set and the resetter runs before the inner pool is asked, so both happen even
      // when the pool is full and release returns false.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getPoolState().setInPool(true);
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }


  public interface Poolable {

    @NonNull
    PoolState getPoolState();
  }

  public interface Factory<T> {

    @NonNull
    T create();
  }

  public interface Resetter<T> {

    void reset(@NonNull T object);
  }
}
