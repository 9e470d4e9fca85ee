package app.util2

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * JSON to objects and back through one Gson. Null or blank text parses to null; malformed text
 * throws Gson's JsonSyntaxException, which the http converters report.
 */
object JsonParser {
    private val gson = Gson()

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    @JvmStatic
    fun <T> fromJson(json: String?, clz: Class<T>): T? =
        if (json.isNullOrBlank()) null else gson.fromJson(json, clz)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T? =
        if (json.isNullOrBlank()) null else gson.fromJson<T>(json, type)

    @JvmStatic
    fun <T> fromJsonType(json: String?, type: Type): T? = fromJson<T>(json, type)

    @JvmStatic
    fun parse(json: String?, type: Type): Any? = fromJson<Any>(json, type)
}
