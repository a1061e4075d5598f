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

    private static final String tag = SdkApi.class.getSimpleName();

    public SdkApi() {
    }

    public static SdkResponse login(LoginParams params) {
        SdkResponse response = SdkHttpWorker.post("user.login", params);
        return response;
    }

    public static SdkResponse createPay(PayOrderParams params) {
        return SdkHttpWorker.post("pay.create", params);
    }

    public static SdkResponse qregister(EmptyParams params) {
        return SdkHttpWorker.post("user.qregister", params);
    }

    public static SdkResponse siApply(PingParams params) {
        SdkResponse response = SdkHttpWorker.post("si.apply", params);
        if (!response.isSuccess()) {
            Logger.error(tag, "siApply", "SiApply接口调用失败，失败原因: " + response.getMsg());
        }
        return response;
    }

    public static SdkResponse refreshLogin(SessionParams params) {
        return SdkHttpWorker.post("user.refreshLogin", params);
    }

    public static SdkResponse checkLogin(SidParams params) {
        return SdkHttpWorker.post("user.checkLogin", params);
    }

    public static SdkResponse initSystem(BlankParams params) {
        return SdkHttpWorker.post("system.init", params);
    }

    public static SdkResponse sdkLog(LogParams params) {
        return SdkHttpWorker.post("system.sdklog", params);
    }

    public static SdkResponse checkUpdate(FileVersionParams params) {
        return SdkHttpWorker.post("update.check", params);
    }

    public static SdkResponse serverUrl(ServerUrlParams params) {
        return SdkHttpWorker.post("server.url", params);
    }

    public static SdkResponse updatePwd(ChangePasswordParams params) {
        return SdkHttpWorker.post("update.pwd", params);
    }

    public static SdkResponse couponList(ListParams params) {
        return SdkHttpWorker.post("user.couponList", params);
    }

    public static SdkResponse couponCount(StatusParams params) {
        return SdkHttpWorker.post("user.couponCount", params);
    }
}
