/*
 * Mutable group pairing an optional title with an untyped notice list.
 */
package calendar.model

class NoticeGroup(var title: String?, var notices: List<Any>)
