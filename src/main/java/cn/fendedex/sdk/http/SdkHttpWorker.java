/*
 * Sends one service request. post wraps the data in a RequestParams envelope and picks a server
 * URL by service name. sendSync encodes the JSON with PacketCodec, posts it through HttpSender and
 * decodes the reply into an SdkResponse. The URL is chosen in two stages, first the system
 * property or SdkPrefs entry and then, when that is blank, UrlResolver by service prefix. Every
 * path returns a non-null SdkResponse, and any failure becomes SdkResponse.failed(service).
 */
package cn.fendedex.sdk.http;

import cn.fendedex.sdk.codec.PacketCodec;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.IJson;
import cn.fendedex.sdk.log.Logger;
import cn.fendedex.sdk.util.SdkPrefs;
import cn.fendedex.sdk.util.StringUtils;
import cn.fendedex.sdk.util.net.HttpSender;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public final class SdkHttpWorker {


    public static SdkResponse post(String service, IJson data) {
        RequestParams params = new RequestParams(service);
        params.setData(data);

        String url = null;
        // Init-stage services read the fendedex.sdk.server system property, falling back to a
        // built-in default.
        if (service.equals("si.apply") || service.equals("system.init")) {
            if (!GlobalState.initialized) {
                url = System.getProperty("fendedex.sdk.server", "http://sdk.example/sdkapi/sdk_service.jsp");
            } else {
                url = System.getProperty("fendedex.sdk.server", "http://sdk.example/sdkapi/sdk_service.jsp");
            }
        } else if (service.equals("update.check") || service.equals("update.down")) {
            url = SdkPrefs.getUpdateServer();
        } else if (service.equals("system.sdklog")) {
            url = SdkPrefs.getLogServer();
        } else if (service.equals("pay.create")) {
            url = SdkPrefs.getPayServer();
        } else {
            url = SdkPrefs.getUserServer();
        }

        return sendSync(url, params.toString(), service);
    }

    private static SdkResponse sendSync(String url, String data, String service) {
        SdkResponse response = null;
        byte[] responseBytes = null;
        HttpSender sender = new HttpSender();
        byte[] b = null;

        //没有配置服务器时按服务名查找
        if (StringUtils.isNullOrBlank(url)) {
            url = UrlResolver.getUrl(service);
        }

        String sLog = " url="+url+",service=" + service;
        String sErrorLog = sLog + ",errorMsg=";

        // Still blank after the fallback, so a failed response is returned without any network
        // call.
        if (StringUtils.isNullOrBlank(url)) {
            Logger.error("SDKHttpWorker", "syncPostInternal", "error:" + sErrorLog + ",请求sdkserver的url为空!!! ");
            return SdkResponse.failed(service);
        }

        // Masks passwords in the logged copy only. The lazy .*? stops at the first closing quote,
        // so "password":"abc" logs as "password":"*", while the encoded body keeps the real value.
        String tmp = data;
        if (data.contains("\"password\":\"")) {
            tmp = data.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
        }
        Logger.debug("SDKHttpWorker", "syncPostInternal", "request:" + sLog + ",content=" + tmp);

        b = PacketCodec.encode(data.getBytes());

        try {
            responseBytes = sender.post(url, b);
            StringBuffer sbContent = new StringBuffer();

            // Only a reply PacketCodec recognizes as encoded is decoded into a response. Otherwise
            // a status code of -1 is logged at debug level as no network and any other status as a
            // decode failure, and both give a failed response.
            if (PacketCodec.isEncoded(responseBytes)) {
                PacketCodec.decode(responseBytes, sbContent);

                String content = sbContent.toString();
                String logContent = content;
                if (content.contains("\"password\":\"")) {
                    logContent = content.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
                }

                Logger.debug("SDKHttpWorker", "syncPostInternal", "response:" + sLog + ",content=" + logContent);
                response = new SdkResponse(service, content);
            } else {
                if (sender.getStatusCode() == -1) {
                    Logger.debug("SDKHttpWorker", "syncPostInternal",
                            sErrorLog + "client not network"
                                    + ",content=" + ((responseBytes != null) ? new String(responseBytes) : null));
                } else {
                    Logger.error("SDKHttpWorker", "syncPostInternal",
                            sErrorLog + "response m9decode failed"
                                    + ",content=" + ((responseBytes != null) ? new String(responseBytes) : null));
                }


                response = SdkResponse.failed(service);
            }
        } catch (ConnectTimeoutException conEx) {
            Logger.warn("SDKHttpWorker", "syncPostInternal", sErrorLog + conEx.getMessage());
        } catch (ClientProtocolException httpEx) {
            Logger.warn("SDKHttpWorker", "syncPostInternal", sErrorLog + httpEx.getMessage());
        } catch (IOException ex) {
            Logger.warn("SDKHttpWorker", "syncPostInternal", sErrorLog + ex.getMessage());
        } catch (IllegalStateException ise) {
            Logger.errorWithException("SDKHttpWorker", "syncPostInternal", sErrorLog + ise.getMessage(), ise);
        } catch (Exception e) {
            Logger.errorWithException("SDKHttpWorker", "syncPostInternal", sErrorLog + e.getMessage(), e);
        }

        // Guarantees callers never receive null.
        if (response == null) {
            response = SdkResponse.failed(service);
        }

        return response;
    }

}
