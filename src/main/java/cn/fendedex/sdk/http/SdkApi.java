/*
 * Exposes each server operation as a method that forwards its typed parameters to
 * SdkHttpWorker.post under a fixed service name and returns the SdkResponse unchanged. The service
 * name decides which server URL is used and how a failure code is chosen, and no threading is
 * added here.
 */
package cn.fendedex.sdk.http;

import cn.fendedex.sdk.entity.request.BlankParams;
import cn.fendedex.sdk.entity.request.ChangePasswordParams;
import cn.fendedex.sdk.entity.request.EmptyParams;
import cn.fendedex.sdk.entity.request.FileVersionParams;
import cn.fendedex.sdk.entity.request.ListParams;
import cn.fendedex.sdk.entity.request.LogParams;
import cn.fendedex.sdk.entity.request.LoginParams;
import cn.fendedex.sdk.entity.request.PayOrderParams;
import cn.fendedex.sdk.entity.request.PingParams;
import cn.fendedex.sdk.entity.request.ServerUrlParams;
import cn.fendedex.sdk.entity.request.SessionParams;
import cn.fendedex.sdk.entity.request.SidParams;
import cn.fendedex.sdk.entity.request.StatusParams;
import cn.fendedex.sdk.log.Logger;

public class SdkApi {

    /**
     * Simple class name, used as the log tag.
     */
    private static final String tag = SdkApi.class.getSimpleName();

    public SdkApi() {
    }

    public SdkResponse login(LoginParams params) {
        return SdkHttpWorker.post("user.login", params);
    }

    /**
     * "pay.create" is routed to the pay server from SdkPrefs; services without a dedicated route,
     * such as user.*, update.pwd and server.url, go to the user server.
     */
    public SdkResponse createPay(PayOrderParams params) {
        return SdkHttpWorker.post("pay.create", params);
    }

    public SdkResponse qregister(EmptyParams params) {
        return SdkHttpWorker.post("user.qregister", params);
    }

    /**
     * post always returns a non-null response, because sendSync substitutes a failed one, so
     * isSuccess can be called directly. This is the only method here that logs a failure itself.
     */
    public SdkResponse siApply(PingParams params) {
        SdkResponse response = SdkHttpWorker.post("si.apply", params);
        if (!response.isSuccess()) {
            Logger.error(tag, "siApply", "SiApply接口调用失败，失败原因: " + response.getMsg());
        }
        return response;
    }

    public SdkResponse refreshLogin(SessionParams params) {
        return SdkHttpWorker.post("user.refreshLogin", params);
    }

    public SdkResponse checkLogin(SidParams params) {
        return SdkHttpWorker.post("user.checkLogin", params);
    }

    /**
     * "system.init" and "si.apply" take their URL from the fendedex.sdk.server system property or
     * its built-in default rather than from SdkPrefs.
     */
    public SdkResponse initSystem(BlankParams params) {
        return SdkHttpWorker.post("system.init", params);
    }

    /**
     * Routed to the log server from SdkPrefs.
     */
    public SdkResponse sdkLog(LogParams params) {
        return SdkHttpWorker.post("system.sdklog", params);
    }

    /**
     * Routed to the update server from SdkPrefs.
     */
    public SdkResponse checkUpdate(FileVersionParams params) {
        return SdkHttpWorker.post("update.check", params);
    }

    public SdkResponse serverUrl(ServerUrlParams params) {
        return SdkHttpWorker.post("server.url", params);
    }

    public SdkResponse updatePwd(ChangePasswordParams params) {
        return SdkHttpWorker.post("update.pwd", params);
    }

    public SdkResponse couponList(ListParams params) {
        return SdkHttpWorker.post("user.couponList", params);
    }

    public SdkResponse couponCount(StatusParams params) {
        return SdkHttpWorker.post("user.couponCount", params);
    }
}
