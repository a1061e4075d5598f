/*
 * Callable run on SdkHelper's executor by LoginManager.validateSession. It sends the current
 * GlobalState.sid in the login check request and returns the response.
 */
package cn.fendedex.sdk.bootstrap;

import java.util.concurrent.Callable;

import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.request.SidParams;
import cn.fendedex.sdk.http.SdkApi;
import cn.fendedex.sdk.http.SdkResponse;

final class SessionValidateTask implements Callable<SdkResponse>
{
    @Override
    public final SdkResponse call()
    {
        SidParams params = new SidParams(GlobalState.sid);
        SdkApi api = new SdkApi();
        return api.checkLogin(params);
    }
}
