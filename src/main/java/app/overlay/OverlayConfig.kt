/*
 * Holds the settings for one overlay: type, container, cancelable flag and listener. These are
 * read-only outside the class and are filled only through OverlayConfigBuilder.build.
 */
package app.overlay

import android.view.ViewGroup
import overlayevent.OverlayListener

class OverlayConfig {
  public var type: Int = 0
    private set

  public var container: ViewGroup? = null
    private set

  public var cancelable: Boolean = false
    private set

  public var listener: OverlayListener? = null
    private set

  public class OverlayConfigBuilder {
    /**
     * A builder with no setType call produces type -1, while a directly constructed OverlayConfig
     * keeps 0.
     */
    private var type: Int = -1

    private var container: ViewGroup? = null

    private var cancelable: Boolean = false

    private var listener: OverlayListener? = null

    public fun setType(type: Int): OverlayConfigBuilder {
      this.type = type
      return this
    }

    public fun setContainer(container: ViewGroup?): OverlayConfigBuilder {
      this.container = container
      return this
    }

    /**
     * Nothing turns cancelable back off; without this call, build yields false.
     */
    public fun enableCancelable(): OverlayConfigBuilder {
      this.cancelable = true
      return this
    }

    public fun setListener(listener: OverlayListener?): OverlayConfigBuilder {
      this.listener = listener
      return this
    }

    /**
     * Each call copies the current values into a new config, so setter calls made later do not
     * change configs already built.
     */
    public fun build(): OverlayConfig {
      val cfg: OverlayConfig = OverlayConfig()
      cfg.type = this.type
      cfg.container = this.container
      cfg.cancelable = this.cancelable
      cfg.listener = this.listener
      return cfg
    }
  }
}
