package com.sdk.adsdk.view

import androidx.fragment.app.FragmentActivity

/**
 * Base of the ad SDK's own screens (hot search, web page). The SDK doesn't reach into the app, so it
 * keeps its own base rather than the app's com.ralrazo.app.base.BaseActivity.
 */
open class BaseActivity : FragmentActivity()
