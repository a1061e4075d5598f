/*
 * Implements Apache's X509HostnameVerifier by forwarding each verify overload to the library's
 * browser-compatible verifier, so HttpSender can install one shared instance on its HTTPS scheme.
 */
package cn.fendedex.sdk.util.net;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * 按浏览器兼容规则验证主机名.
 */
final class CheckingHostnameVerifier implements X509HostnameVerifier {

    /**
     * Only this overload reports a mismatch as false; the other three throw SSLException or
     * IOException instead.
     */
    public final boolean verify(String host, SSLSession session) {
        return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, session);
    }

    public final void verify(String host, X509Certificate cert) throws SSLException {
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cert);
    }

    public final void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cns, subjectAlts);
    }

    public final void verify(String host, SSLSocket ssl) throws IOException {
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, ssl);
    }

}
