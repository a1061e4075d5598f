/*
 * STAND-IN tool: one call to the stub SDK server from the command line, encoded as the SDK encodes it.
 * Arguments: URL SERVICE [DATA_JSON [SI]]; prints the decoded answer.
 */
package cn.fendedex.stub;

import cn.fendedex.sdk.codec.PacketCodec;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class StubCall {

    public static void main(String[] args) throws Exception {
        JSONObject packet = new JSONObject()
                .put("id", System.currentTimeMillis())
                .put("service", args[1])
                .put("data", new JSONObject(args.length > 2 ? args[2] : "{}"))
                .put("game", new JSONObject().put("cpId", 1).put("gameId", 1001))
                .put("client", new JSONObject().put("si", args.length > 3 ? args[3] : ""));
        HttpURLConnection connection = (HttpURLConnection) new URL(args[0]).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(PacketCodec.encode(packet.toString().getBytes(StandardCharsets.UTF_8)));
        }
        byte[] answer;
        try (InputStream in = connection.getInputStream()) {
            answer = in.readAllBytes();
        }
        StringBuffer text = new StringBuffer();
        PacketCodec.decode(answer, text);
        System.out.println(text);
    }
}
