/*
 * Signals a reset stream as an IOException that carries its ErrorCode in the message.
 */
package app.http2

import java.io.IOException

class StreamResetException(val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
