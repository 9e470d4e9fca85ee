package app.util2

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A generic type built at run time, such as VerData<List<T>> for a class token T, so that
 * [JsonParser] parses the inner elements as that class.
 */
class ParameterizedTypeImpl(private val raw: Class<*>, private val args: Array<Type>) : ParameterizedType {
    override fun getRawType(): Type = raw

    override fun getActualTypeArguments(): Array<Type> = args.clone()

    override fun getOwnerType(): Type? = null
}
