package app.fortune.model

/**
 * A fortune tab: its title and type.
 */
data class FortuneTab(
    val title: String?,
    val type: Int,
)
