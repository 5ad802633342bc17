/*
 * Supplies Apache HttpClient with TLS sockets from its own SSLContext, which trusts the platform's
 * default certificate store; the key store passed in goes only to the parent constructor.
 */
package com.tortetro.sdkcore.util;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 使用系统默认的证书信任。
 */
public final class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * Field initializers run before the constructor body, so this getInstance call is why the
     * constructor declares NoSuchAlgorithmException.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(keyStore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        // Null key managers mean no client certificate is offered; a null random source selects
        // the default.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
            UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // Layered sockets are checked against the parent's hostname verifier, which throws an
        // IOException on a mismatch.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Returns an unconnected socket; no hostname check happens here.
        return sslContext.getSocketFactory().createSocket();
    }

}
