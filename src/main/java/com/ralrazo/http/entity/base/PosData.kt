/*
 * Wraps a nullable payload with a position and a hide flag, sorts by position, and packs both into
 * one Int that the second factory decodes.
 */
package com.ralrazo.http.entity.base

class PosData<T>(var data: T?, var pos: Int, var hide: Int) : Comparable<PosData<*>> {

    /**
     * 是否应该显示
     */
    fun canShow(): Boolean {
        return hide != 1
    }

    /**
     * pos左移一位，末尾放hide
     */
    fun generateCacheValue(): Int {
        // Example: pos 3 with hide 1 gives 7; any other hide gives 6.
        return (pos shl 1) or (if (hide == 1) 1 else 0)
    }

    override fun compareTo(other: PosData<*>): Int {
        return pos - other.pos
    }

    companion object {

        /**
         * 做一些加工数据，防止出现空指针
         */
        fun <T> createInstance(data: T?, pos: Int, hide: Int, isMock: Boolean = false): PosData<T>? {
            // Null data gives null unless isMock is set.
            if (data == null && !isMock) {
                return null
            }
            return PosData(data, pos, hide)
        }


        /**
         * 由hide和pos合成
         */
        fun <T> createInstance(data: T?, value: Int, isMock: Boolean = false): PosData<T>? {
            // Decodes generateCacheValue: 7 gives pos 3 and hide 1, while 6 gives pos 3 and hide
            // -1, which canShow still shows.
            return createInstance(data, value shr 1, if (value and 0x1 === 1) 1 else -1, isMock)
        }
    }
}
