/*
 * Tracks whether a pooled object is currently released, so code can throw on use after release;
 * create always returns the debug variant.
 */
package app.pool;

import androidx.annotation.NonNull;

public abstract class PoolState {

  @NonNull
  public static PoolState create() {
      return new DebugPoolState();
  }

  public abstract void setInPool(boolean isInPool);

  public abstract void throwIfReleased();


  public PoolState() {
  }

  public static class DebugPoolState extends PoolState {
    /**
     * Volatile, so a flag set on release on one thread is seen by throwIfReleased on another.
     */
    public volatile boolean isReleased;

    @Override
    public void setInPool(boolean isInPool) {
      isReleased = isInPool;
    }

    @Override
    public void throwIfReleased() {
      if (isReleased) {
        throw new IllegalStateException("Already released");
      }
    }
  }


}
