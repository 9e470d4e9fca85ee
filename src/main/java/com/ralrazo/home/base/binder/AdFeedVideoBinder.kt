/*
 * Subclasses BaseAdFeedBinder and declares nothing beyond what it inherits.
 */
package com.ralrazo.home.base.binder

class AdFeedVideoBinder:BaseAdFeedBinder()
