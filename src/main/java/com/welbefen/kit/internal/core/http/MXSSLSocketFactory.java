/*
 * An Apache HttpClient socket factory whose TLS sockets come from its own SSLContext, set up with
 * a DefaultX509TrustManager over the given trust store.
 */
package com.welbefen.kit.internal.core.http;

import com.welbefen.kit.internal.common.assist.DefaultX509TrustManager;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS sockets that trust the system's certificates and those of the given trust store.
 */
public class MXSSLSocketFactory extends SSLSocketFactory {
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public MXSSLSocketFactory(KeyStore truststore) throws Exception {
        super(truststore);
        // No key managers are passed, so no client certificate is offered; null also selects the
        // default random source.
        sslContext.init(null, new TrustManager[]{new DefaultX509TrustManager(truststore)}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Both overrides create sockets from sslContext, so its trust manager applies rather than
        // the superclass's.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
