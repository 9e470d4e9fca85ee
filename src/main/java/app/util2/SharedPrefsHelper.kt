package app.util2

import android.content.Context
import android.content.SharedPreferences
import appbase.AppContextHolder

/**
 * Values kept in the app's named preference files. A value is read and written by the type of the
 * default or of the value (Int, Long, Boolean, Float, String, Set of String); a missing key, an
 * unreadable file or a stored value of another type reads as the default. put and set write at
 * once; putValue and putInEditor add to an editor that the caller commits.
 */
object SharedPrefsHelper {

    private fun prefs(file: String): SharedPreferences? =
        AppContextHolder.getContext()?.getSharedPreferences(file, Context.MODE_PRIVATE)

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> get(file: String, key: String, default: T): T {
        val sp = prefs(file) ?: return default
        if (!sp.contains(key)) return default
        return try {
            when (default) {
                is Int -> sp.getInt(key, default) as T
                is Long -> sp.getLong(key, default) as T
                is Boolean -> sp.getBoolean(key, default) as T
                is Float -> sp.getFloat(key, default) as T
                is Set<*> -> sp.getStringSet(key, default as Set<String>) as T
                else -> (sp.getString(key, default as String?) ?: default) as T
            }
        } catch (e: ClassCastException) {
            default
        }
    }

    @JvmStatic
    fun <T> getValue(file: String, key: String, default: T): T = get(file, key, default)

    @JvmStatic
    fun put(file: String, key: String, value: Any?) {
        val editor = edit(file) ?: return
        putValue(editor, key, value)
        editor.apply()
    }

    @JvmStatic
    fun set(file: String, key: String, value: Any?) = put(file, key, value)

    @JvmStatic
    fun putLong(file: String, key: String, value: Long) = put(file, key, value)

    @JvmStatic
    fun edit(file: String): SharedPreferences.Editor? = prefs(file)?.edit()

    @JvmStatic
    fun getEditor(file: String): SharedPreferences.Editor? = edit(file)

    @JvmStatic
    fun editor(file: String): SharedPreferences.Editor? = edit(file)

    /** Adds the value to the editor by its type; null removes the key. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun putValue(editor: SharedPreferences.Editor?, key: String, value: Any?) {
        if (editor == null) return
        when (value) {
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Set<*> -> editor.putStringSet(key, value as Set<String>)
            else -> editor.putString(key, value.toString())
        }
    }

    @JvmStatic
    fun putInEditor(editor: SharedPreferences.Editor?, key: String, value: Any?) = putValue(editor, key, value)

    @JvmStatic
    fun clear(file: String) {
        edit(file)?.clear()?.apply()
    }
}
