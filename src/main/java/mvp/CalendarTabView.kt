package mvp

/**
 * A screen that shows what its presenter loaded for it.
 */
interface CalendarTabView<T> {
    fun onDataLoaded(data: T)
}
