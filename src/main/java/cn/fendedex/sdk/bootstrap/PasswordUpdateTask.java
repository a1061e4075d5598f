/*
 * Callable that LoginManager.updatePassword submits to SdkHelper's executor. Its call method puts
 * the account and both passwords given at construction into a change-password request and returns
 * the server response.
 */
package cn.fendedex.sdk.bootstrap;

import java.util.concurrent.Callable;

import cn.fendedex.sdk.entity.request.ChangePasswordParams;
import cn.fendedex.sdk.http.SdkApi;
import cn.fendedex.sdk.http.SdkResponse;

final class PasswordUpdateTask implements Callable<SdkResponse>
{
    private final String account;
    private final String oldPassword;
    private final String newPassword;
    
    PasswordUpdateTask(String account, String oldPassword, String newPassword)
    {
        this.account = account;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
    
    @Override
    public final SdkResponse call()
    {
        ChangePasswordParams param = new ChangePasswordParams(account, oldPassword, newPassword);
        SdkApi api = new SdkApi();
        return api.updatePwd(param);
    }
}
