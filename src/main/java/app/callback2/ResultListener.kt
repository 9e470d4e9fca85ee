/*
 * Declares no members of its own, so implementers get exactly the callbacks of AdEventListener.
 */
package app.callback2

import ad.listener.AdEventListener

interface ResultListener : AdEventListener
