/*
 * Shared lifecycle for the reward ad classes. load stores the listener and, for a positive config
 * timeout, posts a main-thread task that reports failure 1009 and then sets timedOut.
 * onLoadSuccess and onFailed cancel that task unless it has already fired, and subclasses check
 * timedOut to drop late SDK events. onShow records the show time that the close handlers measure
 * against.
 */
package ad.reward2

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.CallSuper
import com.sdk.adsdk.entity.AdStrategy
import ad.reward2.RewardEventListener as AdEventListener

abstract class RewardAdBase {
  @Volatile
  var timedOut: Boolean = false
    private set

  protected var handler: Handler?

  var listener: AdEventListener? = null
    private set

  protected var timeoutTask: Runnable?

  var shownTime: Long = 0L
    private set

  init {
    this.handler = Handler(Looper.getMainLooper())
    this.timeoutTask = object : Runnable {
      public override fun run() {
        onTimeout()
      }
    }
  }

  /**
   * onFailed runs while timedOut is still false, so its base step still cancels and clears the
   * handler and the task.
   */
  private fun onTimeout() {
    onFailed(1009)
    this.timedOut = true
  }

  fun cancelTimeout() {
    val task: Runnable? = this.timeoutTask
    val h: Handler? = this.handler
    if (task != null && h != null) {
      h.removeCallbacks(task)
    }
    // Both are dropped here; a later load call on this instance recreates them before arming.
    this.timeoutTask = null
    this.handler = null
  }

  @CallSuper
  open fun reset() {
    this.listener = null
    this.cancelTimeout()
    this.timedOut = false
  }

  @CallSuper
  open fun onFailed(
    code: Int,
    message: String? = ""
  ) {
    if (this.timedOut) {
      return
    }
    this.cancelTimeout()
  }

  @CallSuper
  open fun load(
    context: Activity?,
    config: AdStrategy.AdItem?,
    listener: AdEventListener?
  ) {
    this.listener = listener
    if (config != null && config.timeout > 0) {
      // config.timeout goes to postDelayed as milliseconds: a value of 5000 fails the load after
      // five seconds unless a success or failure cancels it first.
      val task: Runnable? = this.timeoutTask ?: Runnable { onTimeout() }.also { this.timeoutTask = it }
      val h: Handler? = this.handler ?: Handler(Looper.getMainLooper()).also { this.handler = it }
      if (task != null && h != null) {
        h.postDelayed(task, config.timeout)
      }
    }
  }

  @CallSuper
  open fun onLoadSuccess(statusCode: Int = 0) {
    if (this.timedOut) {
      return
    }
    this.cancelTimeout()
  }

  @CallSuper
  open fun onShow(activity: Activity?) {
    this.shownTime = SystemClock.elapsedRealtime()
  }
}
