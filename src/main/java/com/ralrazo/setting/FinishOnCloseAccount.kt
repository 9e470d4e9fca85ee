/*
 * Ends the close-account screen once account closing reports back, whether it succeeded or failed.
 */
package com.ralrazo.setting

import app.login.LoginManager

class FinishOnCloseAccount constructor(
    private val activity: CloseAccountActivity
): LoginManager.LoginCallback{
    override fun onSuccess() {
        activity.finish()
    }

    override fun onFailure() {
        activity.finish()
    }

}
