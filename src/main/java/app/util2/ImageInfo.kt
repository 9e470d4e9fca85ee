/*
 * Result of an image preload: source URL, success flag and pixel size.
 */
package app.util2

class ImageInfo(
    var url: String,
    var valid: Boolean,
    var width: Int,
    var height: Int
)
