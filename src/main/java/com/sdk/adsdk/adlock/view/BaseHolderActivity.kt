package com.sdk.adsdk.adlock.view

import androidx.fragment.app.FragmentActivity

/**
 * The ad SDK's page that holds an ad outside the app's own screens (the lock-screen ad page).
 * The app's lifecycle tracker leaves such pages out of its foreground and return counting.
 */
abstract class BaseHolderActivity : FragmentActivity()
