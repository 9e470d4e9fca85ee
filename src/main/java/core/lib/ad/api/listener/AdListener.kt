package core.lib.ad.api.listener

/** What a position's own ad (a picture that opens a link) tells the view that asked for it. */
interface AdListener {
    fun onAdPresent()
    fun onAdFail(code: Int)
    fun onAdClick()
    fun onAdClose()
}
