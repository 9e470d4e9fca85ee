/*
 * Subclasses BaseAdFeedBinder with no members or overrides of its own.
 */
package com.ralrazo.home.base.binder

class AdFeedImageBinder:BaseAdFeedBinder()
