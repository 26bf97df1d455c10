/*
 * Wraps another SSLSocketFactory so that every socket it creates has its enabled protocols limited
 * to TLSv1.2. Each createSocket overload passes its arguments unchanged to the delegate and sends
 * the result through enableTls12. The cipher-suite getters report the delegate's lists as they
 * are.
 */
package com.garmin.health

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class Tls12SocketFactory(private val delegate: SSLSocketFactory) :
    SSLSocketFactory() {

    @Throws(IOException::class)
    override fun createSocket(
        s: Socket,
        host: String,
        port: Int,
        autoClose: Boolean
    ): Socket {
        return enableTls12(delegate.createSocket(s, host, port, autoClose))
    }

    /**
     * Cipher suites are not filtered, so the delegate's lists apply alongside the protocol
     * restriction.
     */
    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket {
        return enableTls12(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(
        host: String,
        port: Int,
        localHost: InetAddress,
        localPort: Int
    ): Socket {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        return enableTls12(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int
    ): Socket {
        return enableTls12(
            delegate.createSocket(
                address,
                port,
                localAddress,
                localPort
            )
        )
    }

    /**
     * Sockets that are not an SSLSocket are returned untouched. For an SSLSocket, the enabled list
     * is replaced with a single entry, which turns off any other protocol version the delegate had
     * enabled on that socket.
     */
    private fun enableTls12(socket: Socket): Socket {
        if (socket is SSLSocket) {
            socket.enabledProtocols = arrayOf(TLS_VERSION)
        }
        return socket
    }

    companion object {
        const val TLS_VERSION = "TLSv1.2"
    }

}
