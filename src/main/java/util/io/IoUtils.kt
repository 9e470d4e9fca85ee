package util.io

import java.io.Closeable

object IoUtils {

    @JvmStatic
    fun closeFinally(closeable: Closeable?, throwable: Throwable?) {
        if (closeable == null) {
            return
        }
        // With no pending failure, an error from close propagates to the caller.
        if (throwable == null) {
            closeable.close()
            return
        }
        // Otherwise a close error is added as suppressed, so the original failure stays primary.
        try {
            closeable.close()
        } catch (closeException: Throwable) {
            throwable.addSuppressed(closeException)
        }
    }

    /** Closes it, ignoring null and any error from close. */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Throwable) {
        }
    }

    /** Closes each in order; an error from one does not stop the others. */
    @JvmStatic
    fun closeAll(vararg closeables: Closeable?) {
        for (closeable in closeables) {
            closeQuietly(closeable)
        }
    }
}
