/*
 * Contract for loading history entries for a given month and day.
 */
package app.history

interface HistoryLoader {
    open fun loadHistory(month: Int, day: Int)
}
