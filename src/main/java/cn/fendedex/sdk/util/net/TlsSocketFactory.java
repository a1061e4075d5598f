/*
 * Apache SSLSocketFactory subclass whose sockets come from its own TLS SSLContext with the
 * platform's default key and trust managers. The superclass still receives the key store, but both
 * overridden createSocket methods use this context instead.
 */
package cn.fendedex.sdk.util.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class TlsSocketFactory extends SSLSocketFactory {

    SSLContext sslContext;

    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
        KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        // init with null managers selects the defaults, so certificates the system trusts are
        // accepted.
        sslContext = SSLContext.getInstance("TLS");
        // 使用系统默认的证书信任
        sslContext.init(null, null, null);
    }

    /**
     * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
     * socket also closes the underlying one.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException {
        return sslContext.getSocketFactory().createSocket(
            socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
