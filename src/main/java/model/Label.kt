/*
 * Holds a single optional text value, null by default.
 */
package model

class Label(
    var text: String? = null
)
