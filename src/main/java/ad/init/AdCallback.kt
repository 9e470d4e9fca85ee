package ad.init

/** Told whether the exit prompt of the ad SDKs was shown and closed (TrackingUtils.showExitPrompt). */
interface AdCallback {
    fun onSuccess()

    fun onFailure()
}
