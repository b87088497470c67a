/*
 * Wraps the platform's default SSL socket factory so that every socket it hands out has only
 * TLSv1.2 enabled. Construction loads the system's default trust managers, requires exactly one
 * X509TrustManager among them, initialises a TLS SSLContext with them and keeps that context's
 * socket factory as the delegate. Every createSocket overload forwards to the delegate and passes
 * the result through enableTLSOnSocket, while the cipher-suite queries forward unchanged.
 * getTrustManager exposes that same trust manager, so a caller can pair it with this factory.
 */
package com.evvotec.data.api

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import java.util.Arrays
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TLSSocketFactory : SSLSocketFactory() {

    /**
     * Filled by generateTrustManagers inside init; as a lateinit field, reading it before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var trustManagers: Array<TrustManager>

    private val delegate: SSLSocketFactory

    init {
        // Must run before context.init below, which reads trustManagers.
        generateTrustManagers()
        val context = SSLContext.getInstance("TLS")
        // A null key-manager array means no client certificate is offered, and a null SecureRandom
        // lets the platform pick its default.
        context.init(null, trustManagers, null)
        delegate = context.socketFactory
    }

    /**
     * Sockets that are not SSLSocket pass through untouched; for SSL sockets, assigning
     * enabledProtocols replaces the whole list, so only TLSv1.2 is offered in the handshake.
     */
    private fun enableTLSOnSocket(socket: Socket): Socket {
        if (socket is SSLSocket) {
            socket.enabledProtocols = arrayOf("TLSv1.2")
        }
        return socket
    }

    private fun generateTrustManagers() {
        val trustManagerFactory: TrustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system's default trust store.
        trustManagerFactory.init(null as KeyStore?)

        val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers
        // This guard guarantees that the cast in getTrustManager cannot fail.
        if (!(trustManagers.size == 1 && trustManagers[0] is X509TrustManager)) {
            throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
        }
        this.trustManagers = trustManagers
    }

    /**
     * Returns the same instance the SSLContext was initialised with.
     */
    fun getTrustManager(): X509TrustManager? = trustManagers[0] as X509TrustManager

    override fun createSocket(): Socket {
        return enableTLSOnSocket(delegate.createSocket())
    }

    /**
     * Layers TLS over the already connected socket s; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return enableTLSOnSocket(delegate.createSocket(s, host, port, autoClose))
    }

    override fun createSocket(host: String, port: Int): Socket {
        return enableTLSOnSocket(delegate.createSocket(host, port))
    }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return enableTLSOnSocket(delegate.createSocket(host, port, localHost, localPort))
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return enableTLSOnSocket(delegate.createSocket(host, port))
    }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return enableTLSOnSocket(delegate.createSocket(address, port, localAddress, localPort))
    }

    /**
     * Cipher suites are not narrowed; only protocols are restricted.
     */
    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }
}
