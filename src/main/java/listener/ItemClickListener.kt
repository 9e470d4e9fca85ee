package listener

/**
 * Told when a row of a list changed; a click on a row changes it (it shows as read).
 */
interface ItemClickListener {
    fun onItemChanged(index: Int)

    fun onItemClick(position: Int) {
        onItemChanged(position)
    }
}
