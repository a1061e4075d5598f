/*
 * Builds the JSON envelope for one service call: a millisecond-timestamp id, the service name, the
 * caller's data, and shared game and client info. Client info and game params are static and
 * shared by every instance; the constructor refreshes them before each request, and toString
 * renders the final text that SdkHttpWorker encodes and sends.
 */
package cn.fendedex.sdk.http;

import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.ClientInfo;
import cn.fendedex.sdk.entity.GameParams;
import cn.fendedex.sdk.entity.IJson;
import cn.fendedex.sdk.log.Logger;

import org.json.JSONObject;

public final class RequestParams {
    private static ClientInfo clientInfo;
    private static GameParams gameParams;
    private boolean sent = false;
    private String service;
    private JSONObject data;
    private long timestamp;

    /**
     * The shared ClientInfo is replaced whenever it has no session id, and device info is
     * collected again on every construction. gameParams is copied from GlobalState only while
     * still null, so later changes to GlobalState.gameParams are not picked up once it is set.
     */
    public RequestParams(String service) {
        if (clientInfo == null) {
            clientInfo = new ClientInfo();
        } else if (!clientInfo.hasSessionId()) {
            clientInfo = new ClientInfo();
        }
        clientInfo.collectDeviceInfo();

        if (gameParams == null) {
            gameParams = GlobalState.gameParams;
        }
        this.service = service;
    }

    /**
     * A null argument leaves data unset, which toString writes as an empty string instead of an
     * object.
     */
    public final void setData(IJson json) {
        if (json != null)
            this.data = json.toJson();
    }

    @Override
    public final String toString()
    {
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject();
            // Each toString call stamps a fresh id from the current time, so rendering the same
            // instance twice yields different ids.
            this.timestamp = System.currentTimeMillis();
            jsonObject.put("id", this.timestamp);
            jsonObject.put("service", this.service);
            if (this.data != null)
                jsonObject.put("data", this.data);
            else {
                jsonObject.put("data", "");
            }

            if (gameParams != null)
                jsonObject.put("game", gameParams.toJson());
            else {
                jsonObject.put("game", "");
            }
            if (clientInfo != null)
                jsonObject.put("client", clientInfo.toJson());
            else
                jsonObject.put("client", "");
        }
        catch (Exception exception)
        {
            Logger.errorWithException("RequestParams", "toString", "生成请求字符串操作出错", exception);
        }
        return jsonObject.toString();
    }
}
