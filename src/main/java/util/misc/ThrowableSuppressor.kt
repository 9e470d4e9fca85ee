/*
 * Adds a suppressed exception through addSuppressed, which is looked up by reflection once when
 * the private object is first used. If the method is not found, nothing is added. createStrategy
 * returns a new b_2 typed as c_2, and subclasses may override either method.
 */
package util.misc

import java.lang.reflect.Method
import pb.b_2
import pb.c_2

open class ThrowableSuppressor {
    private object ThrowableMethods {
        private val methods = Throwable::class.java.methods

        val addSuppressedMethod = methods.find {
            val method: Method = it

            method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
        }

        val getSuppressedMethod = methods.find {
            val method: Method = it

            method.name == "getSuppressed"
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): c_2 {
        return b_2()
    }
}
