/*
 * Callback for preloadWithCallback: it receives the image size on success, or a failure signal.
 */
package app.util2

interface ImageLoadListener {
    fun onLoaded(imageInfo: ImageInfo)
    fun onFailed()
}
