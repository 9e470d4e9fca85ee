/*
 * Wraps a SocketAdapter that a factory builds lazily, forwarding protocol lookups and socket
 * configuration to it. Matching is answered by the factory directly, and this adapter always
 * reports itself supported.
 */
package net.valroza.platform

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

class DelegatingSocketAdapter(
  private val socketAdapterFactory: SocketAdapterFactory
) : SocketAdapter {
  /**
   * Null until a matching socket arrives. After that, every socket, matching or not, is handled by
   * this one adapter.
   */
  private var delegate: SocketAdapter? = null

  override fun matchesSocket(sslSocket: SSLSocket) =
      socketAdapterFactory.matchesSocket(sslSocket)

  override fun isSupported() = true

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    return getOrCreateDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
  }

  override fun configureSocket(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
    getOrCreateDelegate(sslSocket)?.configureSocket(sslSocket, hostname, protocols)
  }

  /** The delegate is created once, from the first socket the factory matches. */
  @Synchronized private fun getOrCreateDelegate(socket: SSLSocket): SocketAdapter? {
    if (delegate == null && socketAdapterFactory.matchesSocket(socket)) {
      delegate = socketAdapterFactory.create(socket)
    }
    return delegate
  }

  interface SocketAdapterFactory {
    fun matchesSocket(sslSocket: SSLSocket): Boolean
    fun create(sslSocket: SSLSocket): SocketAdapter
  }
}
