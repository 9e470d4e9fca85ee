package app.callback2

import ads.AdEventListener

/**
 * Adds no members of its own beyond AdEventListener.
 */
interface ResultListener : AdEventListener
