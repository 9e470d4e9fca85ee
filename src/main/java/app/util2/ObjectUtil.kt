/*
 * Null check on varargs: true at the first null, false when there is none or no arguments.
 */
package app.util2

object ObjectUtil {
    /**
     * 有任意空返回true
     */
    fun anyNull(vararg args: Any?): Boolean {
        for (o in args) {
            if (o == null) {
                return true
            }
        }
        return false
    }
}
