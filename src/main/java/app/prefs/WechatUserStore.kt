/*
 * Keeps a WeChat user's profile in "preferences_user_info". The string getters turn null into an
 * empty string. saveWechatUserInfo stages the supplied fields on one editor, and the avatar is
 * downloaded on a background task that stores its local path with a separate put, independent of
 * that commit. clearWechatHeadimgFile deletes the cached avatar file asynchronously and clears
 * every key in the store right away.
 */
package app.prefs

import app.util.nullToEmpty
import app.util2.FileUtils
import app.util2.ImageLoader
import app.util2.SharedPrefsHelper
import appbase.AppContextHolder
import app.thread.ThreadUtils

object WechatUserStore {

    fun getWechatOpenId(): String {
        return (SharedPrefsHelper.get("preferences_user_info", "key_wechat_openid", "") as String?).nullToEmpty()
    }

    fun getWechatNickname(): String {
        return (SharedPrefsHelper.get("preferences_user_info", "key_wechat_nickname", "") as String?).nullToEmpty()
    }

    fun getWechatHeadimgurl(): String {
        return (SharedPrefsHelper.get("preferences_user_info", "key_wechat_headimgurl", "") as String?).nullToEmpty()
    }

    fun getWechatHeadimgLocalPath(): String {
        return (SharedPrefsHelper.get("preferences_user_info", "key_wechat_headimg_filepath", "") as String?).nullToEmpty()
    }

    fun isWechatUserMale(): Boolean {
        // A missing value defaults to 1, so a user with no stored sex counts as male.
        val sex: Int? = SharedPrefsHelper.get("preferences_user_info", "key_wechat_sex", 1)
        return sex == 1
    }

    fun clearWechatHeadimgFile() {
        // The path is read before the store is cleared, because afterwards it could no longer be
        // found.
        val path = SharedPrefsHelper.get("preferences_user_info", "key_wechat_headimg_filepath", "") as String?
        if (!path.isNullOrBlank()) {
            ThreadUtils.execute(Runnable {
                FileUtils.deleteFile(path)
            })
        }
        SharedPrefsHelper.clear("preferences_user_info")
    }

    fun saveWechatUserInfo(
        openid: String?,
        headimgurl: String?,
        nickname: String?,
        sex: Int,
        unionid: String?
    ): Boolean {
        // A blank or null openid saves nothing and returns false.
        if (openid.isNullOrBlank()) {
            return false
        }

        val editor = SharedPrefsHelper.edit("preferences_user_info") ?: return false
        SharedPrefsHelper.putValue(editor, "key_wechat_openid", openid)

        if (!headimgurl.isNullOrBlank()) {
            SharedPrefsHelper.putValue(editor, "key_wechat_headimgurl", headimgurl)
            // Runs alongside the rest of this method.
            ThreadUtils.execute(Runnable {
                // Cache the avatar locally and remember where it was stored
                val file = ImageLoader.downloadFile(AppContextHolder.getContext(), headimgurl)
                val path = file?.path
                if (!path.isNullOrBlank()) {
                    SharedPrefsHelper.put("preferences_user_info", "key_wechat_headimg_filepath", path)
                }
            })
        }

        if (!nickname.isNullOrBlank()) {
            SharedPrefsHelper.putValue(editor, "key_wechat_nickname", nickname)
        }

        // Only 1 or 2 are stored; any other value keeps the previous entry.
        if (sex == 1 || sex == 2) {
            SharedPrefsHelper.putValue(editor, "key_wechat_sex", sex)
        }

        if (!unionid.isNullOrBlank()) {
            SharedPrefsHelper.putValue(editor, "key_wechat_unionid", unionid)
        }

        // The result of commit is not used; true means an openid was staged and commit was called.
        editor.commit()
        return true
    }
}
