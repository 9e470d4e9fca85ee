/*
 * Stores objects as JSON text in DiskStringCache under string keys and reads them back as plain
 * beans or inside a VerData wrapper. Every read goes through getJson, which hands the disk string
 * to JsonParser. Where the wrapped payload is generic, a ParameterizedTypeImpl type is built at
 * run time. Every method first rejects a null or blank key, and most also reject a null class or
 * bean, returning null, 0 or nothing.
 */
package app.cache

import app.util2.JsonParser
import app.util2.ParameterizedTypeImpl
import com.evtelix.http.bean.VerData
import java.lang.reflect.Type

object VersionedJsonCache {

    fun <T> getBean(key: String?, clz: Class<T>?): T? {
        if (key.isNullOrBlank() || clz == null) {
            return null
        }
        return JsonParser.fromJson(getJson(key), clz)
    }

    fun getJson(key: String?): String? {
        return if (key.isNullOrBlank()) {
            null
        } else DiskStringCache.get(key)
    }

    fun getVer(key: String?): Int {
        if (key.isNullOrBlank()) {
            return 0
        }
        // A missing or unparsable entry makes getBean return null, so callers get version 0, the
        // same as for a blank key.
        val verData: VerData<*> = getBean(key, VerData::class.java) ?: return 0
        return verData.ver
    }

    fun <T> getVerDataList(key: String?, clz: Class<T>?): VerData<List<T>>? {
        if (key.isNullOrBlank() || clz == null) {
            return null
        }
        // Generic types are erased at run time, so VerData<List<T>> is built from parts here;
        // without it the list elements would not be parsed as clz.
        val typeToken =
            ParameterizedTypeImpl(VerData::class.java, arrayOf<Type>(ParameterizedTypeImpl(List::class.java, arrayOf<Type>(clz))))
        return JsonParser.fromJsonType<VerData<List<T>>>(getJson(key), typeToken)
    }

    fun <T> getList(key: String?, clz: Class<T>?): List<T>? {
        if (key.isNullOrBlank() || clz == null) {
            return null
        }
        // Only the data field is returned, so the version is dropped; a missing entry gives null
        // here.
        val verData: VerData<List<T>> = getVerDataList<T>(key, clz) ?: return null
        return verData.data
    }

    fun <T> getVerData(key: String?, entity: Class<T>?): VerData<T>? {
        if (key.isNullOrBlank() || entity == null) {
            return null
        }
        val typeToken = ParameterizedTypeImpl(VerData::class.java, arrayOf<Type>(entity))
        return JsonParser.fromJsonType<VerData<T>>(getJson(key), typeToken)
    }

    /**
     * A null bean is ignored instead of being written, so any old entry under the key stays in
     * place.
     */
    fun putJson(key: String?, bean: Any?) {
        if (key.isNullOrBlank() || bean == null) {
            return
        }
        DiskStringCache.put(key, JsonParser.toJson(bean))
    }

    fun remove(key: String?) {
        if (key == null || key.isBlank()) {
            return
        }
        DiskStringCache.remove(key)
    }
}
