package com.evtelix.huangli.http.entity.base

/**
 * 封装position数据
 */
class PosData<T> constructor(
    var data: T, //数据
    var pos: Int, //数据定位
    var hide: Int //是否隐藏
) :
    Comparable<PosData<*>> {

    //是否展示
    fun canShow(): Boolean {
        return hide != 1
    }

    override fun compareTo(other: PosData<*>): Int {
        return pos - other.pos
    }

    /**
     * 生成缓存值 占用一个bit 位来存放 隐藏的标志位
     */
    fun generateCacheValue(): Int {
        // Low bit is the hidden flag, and only hide 1 stores 1. E.g. pos 3 gives 7 when
        // hide is 1, otherwise 6.
        return (pos.shl(1)).or(if (hide == 1) 1 else 0)
    }

    companion object {
        /**
         * @param pos，用于记录位置信息，用于排序
         * @param hide，是否显示，1-》隐藏。-1 不隐藏
         * @param canNull,是否可以为null
         */
        fun <T> createInstance(
            data: T,
            pos: Int,
            hide: Int,
            canNull: Boolean = false
        ): PosData<T>? {
            // Null data yields null unless canNull is true.
            return if (data == null && !canNull) {
                null
            } else {
                PosData(data, pos, hide)
            }
        }

        /**
         * 通过缓存值创建POSData
         */
        fun <T> createInstance(
            data: T,
            cacheValue: Int,
            canNull: Boolean = false
        ): PosData<T>? {
            // Decoding 7 gives pos 3 and hide 1.
            val pos = cacheValue.shr(1)
            //是否隐藏
            val hide = if (cacheValue.and(0x01) == 1) 1 else -1
            return createInstance(data, pos, hide, canNull)
        }
    }
}
