/*
 * Extends CalendarTabView typed on List<Any>, adding a position callback.
 */
package app.callback

import mvp.CalendarTabView

interface DataCallback : CalendarTabView<List<Any>> {
    fun onPosition(pos: Int)
}
