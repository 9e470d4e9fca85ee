/*
 * Two-outcome callback with no payload: one method for success, one for failure.
 */
package app.callback2

interface ResultCallback {
    fun onSuccess()
    fun onFailure()
}
