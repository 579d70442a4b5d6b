/*
 * An SSLSocketFactory whose TLS context trusts only the certificates in the given key store. Every
 * socket call is forwarded to that context's factory.
 */
package com.zalrevo.userend.util

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * 只信任 keyStore 中证书的 SSLSocketFactory（keyStore 须已 load），
 * 与 trustManager 一起交给 OkHttpClient.Builder.sslSocketFactory(..)
 */
class SSLSocketFactoryImp(keyStore: KeyStore) : SSLSocketFactory() {

    /**
     * The same trust manager the TLS context validates with, exposed for the HTTP client.
     */
    val trustManager: X509TrustManager

    private val delegate: SSLSocketFactory

    init {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // The key store's certificates become the trust anchors; a server certificate that does
        // not chain to one of them fails the handshake.
        trustManagerFactory.init(keyStore)
        // Throws NoSuchElementException if the factory offers no X509TrustManager.
        trustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        val sslContext = SSLContext.getInstance("TLS")
        // With no key managers, no client certificate is sent; a null SecureRandom takes the
        // default source.
        sslContext.init(null, arrayOf(trustManager), null)
        delegate = sslContext.socketFactory
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(): Socket = delegate.createSocket()

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
            delegate.createSocket(s, host, port, autoClose)

    override fun createSocket(host: String, port: Int): Socket = delegate.createSocket(host, port)

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
            delegate.createSocket(host, port, localHost, localPort)

    override fun createSocket(host: InetAddress, port: Int): Socket = delegate.createSocket(host, port)

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
            delegate.createSocket(address, port, localAddress, localPort)
}
