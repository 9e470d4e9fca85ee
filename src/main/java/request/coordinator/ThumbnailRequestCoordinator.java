/*
 * Pairs a full-size request with a thumbnail request under one shared lock, acting as a Request to
 * its parent and as the coordinator both children report to. begin() starts the thumbnail first
 * and then the full request. Each child's success or failure callback updates its own state field,
 * and only the full request's outcome is passed to the parent. fullState and thumbState decide
 * which child may set an image or report status, so a thumbnail can show until the full image
 * succeeds. setRequests must run before begin, pause, clear or isAnyResourceSet, since these call
 * into both children.
 */
package request.coordinator;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

/**
 * 此协调器对偶形式的请求进行了协调，一个请求用以获取代表图像，另一个用以加载全分辨率图像。
 */
public class ThumbnailRequestCoordinator implements RequestCoordinator, Request {
  public final Object requestLock;
  @Nullable public final RequestCoordinator parent;
  /**
   * Volatile because setRequests writes both children without taking requestLock.
   */
  public volatile Request fullRequest;
  public volatile Request thumbRequest;

  /**
   * Starts as CLEARED and alone drives isRunning, isComplete and isCleared, so the coordinator
   * reports the full request's progress, not the thumbnail's.
   */
  @GuardedBy("requestLock")
  public RequestState fullState;

  @GuardedBy("requestLock")
  public RequestState thumbState;

  /**
   * begin() 执行期间为 true；若期间被 clear()，则不再启动完整请求。
   */
  @GuardedBy("requestLock")
  public boolean isBeginning;

  public ThumbnailRequestCoordinator(Object requestLock, @Nullable RequestCoordinator parent) {
    this.requestLock = requestLock;
    this.parent = parent;
    fullState = RequestState.CLEARED;
    thumbState = RequestState.CLEARED;
  }

  public void setRequests(Request fullRequest, Request thumbnailRequest) {
    this.fullRequest = fullRequest;
    this.thumbRequest = thumbnailRequest;
  }

  @Override
  public boolean canSetImage(Request request) {
    synchronized (requestLock) {
      // The full request may set its image whenever the parent allows it; the thumbnail may do so
      // only until the full request has succeeded, so a late thumbnail cannot replace the full
      // image.
      return parentCanSetImage() && (request.equals(this.fullRequest) || fullState != RequestState.SUCCESS);
    }
  }

  @Override
  public boolean isAnyResourceSet() {
    synchronized (requestLock) {
      return thumbRequest.isAnyResourceSet() || fullRequest.isAnyResourceSet();
    }
  }

  @Override
  public void pause() {
    synchronized (requestLock) {
      // Only a child whose state is not complete is marked PAUSED and paused; a finished child
      // keeps its state.
      if (!thumbState.isComplete()) {
        thumbState = RequestState.PAUSED;
        thumbRequest.pause();
      }
      if (!fullState.isComplete()) {
        fullState = RequestState.PAUSED;
        fullRequest.pause();
      }
    }
  }

  @Override
  public void clear() {
    synchronized (requestLock) {
      isBeginning = false;
      fullState = RequestState.CLEARED;
      thumbState = RequestState.CLEARED;
      thumbRequest.clear();
      fullRequest.clear();
    }
  }

  @Override
  public void onRequestFailed(Request request) {
    synchronized (requestLock) {
      // Any request other than fullRequest counts as the thumbnail; its failure is recorded but
      // not passed to the parent.
      if (!request.equals(fullRequest)) {
        thumbState = RequestState.FAILED;
        return;
      }
      fullState = RequestState.FAILED;
      if (parent != null) {
        parent.onRequestFailed(this);
      }
    }
  }

  @Override
  public boolean canNotifyStatusChanged(Request request) {
    synchronized (requestLock) {
      // Only the full request may report status, and only while neither child has set a resource;
      // once the thumbnail shows an image, the full request's status changes are not reported.
      return parentCanNotifyStatus() && request.equals(fullRequest) && !isAnyResourceSet();
    }
  }

  @Override
  public boolean isCleared() {
    synchronized (requestLock) {
      return fullState == RequestState.CLEARED;
    }
  }

  @Override
  public boolean canNotifyCleared(Request request) {
    synchronized (requestLock) {
      // A PAUSED full request may not report being cleared, so the parent does not treat a pause
      // as a clear.
      return parentCanNotifyCleared() && request.equals(fullRequest) && fullState != RequestState.PAUSED;
    }
  }

  @Override
  public RequestCoordinator getRoot() {
    synchronized (requestLock) {
      return parent != null ? parent.getRoot() : this;
    }
  }

  @Override
  public boolean isEquivalentTo(Request other) {
    if (other instanceof ThumbnailRequestCoordinator) {
      ThumbnailRequestCoordinator that = (ThumbnailRequestCoordinator) other;
      return (fullRequest == null ? that.fullRequest == null : fullRequest.isEquivalentTo(that.fullRequest))
              && (thumbRequest == null ? that.thumbRequest == null : thumbRequest.isEquivalentTo(that.thumbRequest));
    }
    return false;
  }

  @Override
  public void begin() {
    synchronized (requestLock) {
      isBeginning = true;
      try {
        // The thumbnail is skipped once the full image has succeeded or while it is already
        // running.
        if (fullState != RequestState.SUCCESS && thumbState != RequestState.RUNNING) {
          thumbState = RequestState.RUNNING;
          thumbRequest.begin();
        }
        // isBeginning is checked again because thumbRequest.begin() can call clear() on this
        // thread while the lock is held; clear() sets the flag to false, and the full request then
        // stays unstarted.
        if (isBeginning && fullState != RequestState.RUNNING) {
          fullState = RequestState.RUNNING;
          fullRequest.begin();
        }
      } finally {
        isBeginning = false;
      }
    }
  }

  @Override
  public boolean isRunning() {
    synchronized (requestLock) {
      return fullState == RequestState.RUNNING;
    }
  }

  @Override
  public boolean isComplete() {
    synchronized (requestLock) {
      return fullState == RequestState.SUCCESS;
    }
  }

  @Override
  public void onRequestSucceeded(Request request) {
    synchronized (requestLock) {
      // A thumbnail success only updates thumbState; a full success goes to the parent and then
      // clears a thumbnail that has not completed.
      if (request.equals(thumbRequest)) {
        thumbState = RequestState.SUCCESS;
        return;
      }
      fullState = RequestState.SUCCESS;
      if (parent != null) {
        parent.onRequestSucceeded(this);
      }
      if (!thumbState.isComplete()) {
        thumbRequest.clear();
      }
    }
  }

  /**
   * With no parent, each of these checks permits; callers must hold requestLock.
   */
  @GuardedBy("requestLock")
  public final boolean parentCanNotifyStatus() {
    return parent == null || parent.canNotifyStatusChanged(this);
  }

  @GuardedBy("requestLock")
  public final boolean parentCanNotifyCleared() {
    return parent == null || parent.canNotifyCleared(this);
  }

  @GuardedBy("requestLock")
  public final boolean parentCanSetImage() {
    return parent == null || parent.canSetImage(this);
  }
}
