package callback

/**
 * What a reward-video request tells its host: the ad loaded (onComplete), showed, was clicked,
 * played to its end (onFinish: the reward), was closed; it failed (error code); the retry dialog
 * showed or was turned down (1 after a failure, 2 after a video closed too early).
 */
interface AdListener {
    fun onComplete()
    fun onShow()
    fun onAdClick()
    fun onFinish()
    fun onClose()
    fun onFailed(errorCode: Int)
    fun onRetryDialog(type: Int)
    fun onRetryCancelled(type: Int)
}
