package net.valroza.platform

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

/**
 * Every method takes the socket as an argument, so one adapter instance can serve many sockets.
 */
interface SocketAdapter {

  /** Returns true if this adapter can be used to supply TLS to `sslSocket`.  */
  fun matchesSocket(sslSocket: SSLSocket): Boolean

  /** Is this platform supported?  */
  fun isSupported(): Boolean

  /** Return the application data (such as an ALPN or NPN response).  */
  fun getSelectedProtocol(sslSocket: SSLSocket): String?

  /** Configure TLS extensions on `sslSocket`. */
  fun configureSocket(
    sslSocket: SSLSocket,
    hostname: String?,
    protocols: List<Protocol>
  )
}
