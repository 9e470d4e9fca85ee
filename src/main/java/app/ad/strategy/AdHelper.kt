/*
 * Maps an integer ad source to a tag, a name suffix and a check against a fixed set of accepted
 * sources.
 */
package app.ad.strategy

import app.device.DeviceInfo
import util.collection.ArrayUtils

object AdHelper {
    fun buildAdTag(source: Int): String {
        // No separator is inserted, so source 12 followed by time 345 reads the same as source 1
        // followed by time 2345.
        return "${DeviceInfo.uuid}$source${System.currentTimeMillis()}"
    }

    /**
     * 广告来源编号对应的后缀。
     */
    fun suffixForSource(source: Int): String {
        return when (source) {
            -1 -> ""
            4 -> "_bd"
            9 -> "_private"
            1 -> "_csj"
            2 -> "_gdt"
            else -> "_unknown"
        }
    }

    fun isSupportedSource(source: Int): Boolean {
        return source == 1009 ||
            ArrayUtils.contains(intArrayOf(101, 201, 401), source)
    }
}
