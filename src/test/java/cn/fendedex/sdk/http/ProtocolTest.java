/*
 * Checks the wire layer: PacketCodec encoding and its error codes, SdkResponse parsing of state
 * codes and data, and HttpSender keeping the last HTTP status even when a post fails. It also
 * checks that HttpDownloader accepts a download only when the server declares its length and
 * delivers all of it. The codec and response tests need no network. The sender test posts to
 * SdkTestBase's server, and the downloader test starts its own server with three paths on a free
 * port.
 */
package cn.fendedex.sdk.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;

import cn.fendedex.sdk.SdkTestBase;
import cn.fendedex.sdk.codec.PacketCodec;
import cn.fendedex.sdk.util.net.HttpDownloader;
import cn.fendedex.sdk.util.net.HttpSender;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The wire rules: PacketCodec, SdkResponse, HttpDownloader. */
public class ProtocolTest extends SdkTestBase {

    @Test
    public void packetCodecRoundTripsAndRejectsForeignOrDamagedPackets() {
        // Non-ASCII text checks that decode gives back the same UTF-8 bytes through the
        // StringBuffer.
        byte[] text = "{\"msg\":\"登录成功\"}".getBytes(StandardCharsets.UTF_8);
        byte[] packet = PacketCodec.encode(text);
        StringBuffer out = new StringBuffer();

        assertTrue(PacketCodec.isEncoded(packet));
        assertEquals(0, PacketCodec.decode(packet, out));
        assertArrayEquals(text, out.toString().getBytes(StandardCharsets.UTF_8));

        // decode returns 0 on success and a distinct negative code otherwise: -1 for null, -2 for
        // bytes that are not a packet, -3 for a packet whose content was altered.
        assertEquals(-1, PacketCodec.decode(null, out));
        assertEquals(-2, PacketCodec.decode("not a packet at all".getBytes(), out));
        // Changes one byte inside the packet so it is no longer intact, and decoding must now fail
        // with -3.
        packet[20] ^= 0x5A;
        assertEquals(-3, PacketCodec.decode(packet, out));
    }

    @Test
    public void sdkResponseTellsSuccessFromFailure() {
        // state.code 1 counts as success, and data is exposed as a JSONObject.
        SdkResponse ok = new SdkResponse("user.login", "{\"id\":7,\"state\":{\"code\":1,\"msg\":\"ok\"},\"data\":{\"timeout\":60}}");
        assertTrue(ok.isSuccess());
        assertEquals(60, ok.getData().optInt("timeout"));

        SdkResponse refused = new SdkResponse("user.login", "{\"id\":7,\"state\":{\"code\":2,\"msg\":\"密码错误\"},\"data\":{}}");
        assertFalse(refused.isSuccess());
        assertEquals(2, refused.getCode());
        assertEquals("密码错误", refused.getMsg());

        // failed() chooses its code by service: -4 for user.login, -5 for system.init.
        assertEquals("no answer before login", -4, SdkResponse.failed("user.login").getCode());
        assertEquals("no answer to init", -5, SdkResponse.failed("system.init").getCode());
        // Truncated JSON does not throw; it becomes a failed response carrying a fixed
        // parse-failure message.
        SdkResponse garbled = new SdkResponse("user.login", "{\"state\":");
        assertFalse(garbled.isSuccess());
        assertEquals("Json数据解析失败", garbled.getMsg());
    }

    @Test
    public void senderKeepsTheHttpStatus() throws Exception {
        HttpSender sender = new HttpSender();
        // A properly encoded request gets an encoded answer and status 200.
        byte[] answer = sender.post(server.url(), PacketCodec.encode("{\"id\":1,\"service\":\"si.apply\",\"data\":{}}".getBytes(StandardCharsets.UTF_8)));
        assertTrue(PacketCodec.isEncoded(answer));
        assertEquals(200, sender.getStatusCode());
        try {
            // An unencoded body is refused: post throws IOException, yet getStatusCode still
            // reports 400 afterwards.
            sender.post(server.url(), "not a packet".getBytes(StandardCharsets.UTF_8));
            fail("refused");
        } catch (IOException expected) {
        }
        assertEquals(400, sender.getStatusCode());
    }

    @Test
    public void downloaderNeedsADeclaredLengthAndAllOfIt() throws Exception {
        // 3000 bytes beginning with PK, the bytes a zip file starts with.
        byte[] zip = new byte[3000];
        zip[0] = 'P';
        zip[1] = 'K';
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/whole", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        files.createContext("/unsized", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        // Declares 3000 bytes, sends only 100, then stops the whole server, so the transfer ends
        // short of its declared length.
        files.createContext("/short", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip, 0, 100);
            exchange.getResponseBody().flush();
            exchange.getHttpContext().getServer().stop(0);
        });
        files.start();
        String base = "http://127.0.0.1:" + files.getAddress().getPort();
        File dir = Files.createTempDirectory("downloads").toFile();
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            // Only the complete download of declared length returns true, and its file must match
            // the served bytes exactly.
            assertTrue(new HttpDownloader().download(base + "/whole", new byte[0], handler, dir.getPath(), "a.zip"));
            assertArrayEquals(zip, Files.readAllBytes(new File(dir, "a.zip").toPath()));
            assertFalse(new HttpDownloader().download(base + "/unsized", new byte[0], handler, dir.getPath(), "b.zip"));
            // A download refused for lacking a declared length leaves no file behind.
            assertFalse(new File(dir, "b.zip").exists());
            assertFalse(new HttpDownloader().download(base + "/short", new byte[0], handler, dir.getPath(), "c.zip"));
        } finally {
            files.stop(0);
        }
    }
}
