/*
 * Maps integer error codes to suffixes that are appended to a report event name. The codes fall
 * into numeric groups: 1001–1011, 1501–1505, 101–107 with 199, 201–207 with 299, and 401, 403 and
 * 901–903 with 999. Callers read a suffix with messages.get(code), and SparseArray returns null
 * for any code that has no entry. Several codes share one suffix, for example 101, 201, 401 and
 * 1501 all give "_req_fail", so the suffix alone does not identify the code.
 */
package ad.report

import android.util.SparseArray

// 错误码 -> 上报事件名后缀
object ErrorMessages {
    @JvmStatic
    val messages = SparseArray<String>().apply {
        put(ERROR_CODE_CONTAINER_NULL, "_container_null")
        put(ERROR_CODE_READY_ADPOS_INVALID, "_adpos_invalid")
        put(ERROR_CODE_CONTEXT_NULL, "_context_null")
        put(ERROR_CODE_ACTIVITY_INVALID, "_activity_invalid")
        put(ERROR_CODE_READY_SWITCH_OFF, "_switch_off")
        put(ERROR_CODE_READY_ADLIST_NULL, "_adlist_null")
        put(ERROR_CODE_READY_ADITEM_NULL, "_aditem_null")
        put(ERROR_CODE_ADID_NULL, "_adid_null")
        put(ERROR_CODE_READY_TIMEOUT, "_timeout")
        put(ERROR_CODE_SHOW_TIMEOUT, "_timeout_for_expose")
        put(ERROR_CODE_AD_NOT_INIT, "_not_init")

        // The 1500-range codes are named for the position; 1503 gives the same "_switch_off"
        // suffix as 1005.
        put(POS_REQ_FAIL, "_req_fail")
        put(POS_CUSTOM_DATA_NULL, "_data_null")
        put(POS_ITEM_SWITCH_OFF, "_switch_off")
        put(POS_DATA_INVALID, "_data_invalid")
        put(POS_IMAGE_FAIL, "_img_fail")

        // These are the 100-range codes; 199 sits apart from 101–107 but is part of the same
        // group.
        put(ERROR_CODE_GET_DATA_FAILED, "_req_fail")              // 获取广告数据失败
        put(ERROR_CODE_NO_AD_IN_DATA, "_ad_null")
        put(ERROR_CODE_FACEBOOK_EXCEPTION, "_sdk_exception")

        put(ERROR_CODE_IMAGE_INVALID, "_img_invalid")             // 广告中有关图片无效
        put(ERROR_CODE_VIDEO_ERROR, "_video_err")                 // 广告中有关视频异常
        put(ERROR_CODE_VIDEO_DOWNLOAD_TIMEOUT, "_video_timeout")
        // 107 reuses "_not_init", so it cannot be told apart from 1011 in a report.
        put(ERROR_CODE_CUSTOM_VIEW_INIT_FAIL, "_not_init")

        put(ERROR_CODE_ANY_VIEW_NULL, "_view_exception")

        // The 200-range codes mirror the 100-range suffixes, adding "_img_timeout" for 207 and
        // "_data_expire" for 206.
        put(ERROR_CODE_GET_DATA_FAILED_FOR_FBBIG, "_req_fail")
        put(ERROR_CODE_NO_AD_IN_DATA_FOR_FBBIG, "_ad_null")
        put(ERROR_CODE_FACEBOOK_EXCEPTION_FOR_FBBIG, "_sdk_exception")
        put(ERROR_CODE_IMAGE_INVALID_FOR_FBBIG, "_img_invalid")
        put(ERROR_CODE_IMAGE_ERROR_FOR_FBBIG, "_img_fail")                 // 图片失败
        put(ERROR_CODE_IMAGE_DOWNLOAD_TIMEOUT_FOR_FBBIG, "_img_timeout")   // 图片下载超时
        put(ERROR_CODE_GET_DATA_EXPIRED, "_data_expire")      // 数据过期
        put(ERROR_CODE_ANY_VIEW_NULL_FOR_FBBIG, "_view_exception")

        // 401, 403 and the 900-range codes form one group; there is no entry for 402.
        put(ERROR_CODE_GET_DATA_FAILED_FOR_ADSENSE, "_req_fail")              // 获取广告数据失败
        put(ERROR_CODE_ADSENSE_EXCEPTION, "_sdk_exception")
        put(ERROR_CODE_ADSENSE_DATAS_NULL, "_ad_null")
        put(ERROR_CODE_IMAGE_ERROR_FOR_ADSENSE, "_img_fail")                 // 图片失败
        put(ERROR_CODE_IMAGE_DOWNLOAD_TIMEOUT_FOR_ADSENSE, "_img_timeout")   // 图片下载超时
        put(ERROR_CODE_ANY_VIEW_NULL_FOR_ADSENSE, "_view_exception")
    }


    /**
     * These are compile-time constants that are inlined, so the initializer above can use them
     * even though they are declared later in the object.
     */
    private const val ERROR_CODE_CONTAINER_NULL = 1001
    private const val ERROR_CODE_READY_ADPOS_INVALID = 1002
    private const val ERROR_CODE_CONTEXT_NULL = 1003
    private const val ERROR_CODE_ACTIVITY_INVALID = 1004
    private const val ERROR_CODE_READY_SWITCH_OFF = 1005
    private const val ERROR_CODE_READY_ADLIST_NULL = 1006
    private const val ERROR_CODE_READY_ADITEM_NULL = 1007
    private const val ERROR_CODE_ADID_NULL = 1008

    private const val ERROR_CODE_READY_TIMEOUT = 1009
    private const val ERROR_CODE_SHOW_TIMEOUT = 1010
    private const val ERROR_CODE_AD_NOT_INIT = 1011

    private const val POS_REQ_FAIL = 1501
    private const val POS_CUSTOM_DATA_NULL = 1502
    private const val POS_ITEM_SWITCH_OFF = 1503
    private const val POS_DATA_INVALID = 1504
    private const val POS_IMAGE_FAIL = 1505

    private const val ERROR_CODE_GET_DATA_FAILED = 101
    private const val ERROR_CODE_NO_AD_IN_DATA = 102
    private const val ERROR_CODE_FACEBOOK_EXCEPTION = 103

    private const val ERROR_CODE_IMAGE_INVALID = 104
    private const val ERROR_CODE_VIDEO_ERROR = 105
    private const val ERROR_CODE_VIDEO_DOWNLOAD_TIMEOUT = 106
    private const val ERROR_CODE_CUSTOM_VIEW_INIT_FAIL = 107

    private const val ERROR_CODE_ANY_VIEW_NULL = 199


    private const val ERROR_CODE_GET_DATA_FAILED_FOR_FBBIG = 201
    private const val ERROR_CODE_NO_AD_IN_DATA_FOR_FBBIG = 202
    private const val ERROR_CODE_FACEBOOK_EXCEPTION_FOR_FBBIG = 203

    private const val ERROR_CODE_IMAGE_INVALID_FOR_FBBIG = 204
    private const val ERROR_CODE_IMAGE_ERROR_FOR_FBBIG = 205
    private const val ERROR_CODE_GET_DATA_EXPIRED = 206
    private const val ERROR_CODE_IMAGE_DOWNLOAD_TIMEOUT_FOR_FBBIG = 207

    private const val ERROR_CODE_ANY_VIEW_NULL_FOR_FBBIG = 299

    private const val ERROR_CODE_GET_DATA_FAILED_FOR_ADSENSE = 401

    private const val ERROR_CODE_ADSENSE_EXCEPTION = 403

    private const val ERROR_CODE_ADSENSE_DATAS_NULL = 901
    private const val ERROR_CODE_IMAGE_ERROR_FOR_ADSENSE = 902
    private const val ERROR_CODE_IMAGE_DOWNLOAD_TIMEOUT_FOR_ADSENSE = 903
    private const val ERROR_CODE_ANY_VIEW_NULL_FOR_ADSENSE = 999
}
