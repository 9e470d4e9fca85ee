/*
 * Holds an optional name and value pair plus an enabled flag that defaults to false.
 */
package model

class NamedValue(
    var name:String? = null,
    var value:String? = null,
    var enabled:Boolean = false
)
