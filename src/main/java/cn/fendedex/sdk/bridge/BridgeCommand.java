/*
 * Parses a bridge command from a JSON string into a target class name, a method name and an
 * optional argument object.
 */
package cn.fendedex.sdk.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebBridge的命令
 *
 */
public final class BridgeCommand {
    private String clz;
    private String method;
    private JSONObject args;

    public BridgeCommand(String jsonCommand) {
        // Malformed JSON or a missing clz or method key is printed and swallowed, so the getters
        // can return null; clz and method go through toString, so non-string values become their
        // text form.
        try {
            JSONObject json = new JSONObject(jsonCommand);
            clz = json.get("clz").toString();
            method = json.get("method").toString();
            // Without an args key, args stays null and callers must check for it.
            if (!json.has("args")) {
                return;
            }
            args = json.getJSONObject("args");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final String getClz() {
        return clz;
    }

    public final String getMethod() {
        return method;
    }

    public final JSONObject getArgs() {
        return args;
    }
}
