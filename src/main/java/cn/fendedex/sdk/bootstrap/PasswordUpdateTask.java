package cn.fendedex.sdk.bootstrap;

import java.util.concurrent.Callable;

import cn.fendedex.sdk.entity.request.ChangePasswordParams;
import cn.fendedex.sdk.http.SdkApi;
import cn.fendedex.sdk.http.SdkResponse;

final class PasswordUpdateTask implements Callable<SdkResponse>
{
    private final String email;
    private final String password;
    private final String newpsd;
    
    PasswordUpdateTask(String email, String password, String newpsd)
    {
        this.email = email;
        this.password = password;
        this.newpsd = newpsd;
    }
    
    @Override
    public final SdkResponse call()
    {
        ChangePasswordParams param = new ChangePasswordParams(email, password, newpsd);
        SdkApi api = new SdkApi();
        return api.updatePwd(param);
    }
}
