package c.b.g.t

/**
 * Told when a view that shows an ad appears (the ad loaded) or goes away.
 */
interface VisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
