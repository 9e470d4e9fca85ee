package refresh

/**
 * A page that reloads its content when asked, e.g. when its tab, already shown, is clicked again.
 */
interface Refreshable {
    fun refresh()
}
