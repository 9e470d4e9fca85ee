/*
 * Immutable banner size with an optional list of ad entries.
 */
package calendar.model

import com.ralrazo.http.entity.ad.AdBase

data class AdBannerModel(val width: Int,
                         val height: Int,
                         val items: List<AdBase>?)
