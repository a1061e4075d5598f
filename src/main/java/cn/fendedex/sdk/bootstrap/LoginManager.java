/*
 * Handles account login and the session that follows it. login sends the credentials and stores
 * the returned session id, account and game name in GlobalState. It also records the login in
 * SdkDatabase and reports the result through CallbackDispatcher. startSessionTimer runs
 * SessionRefreshTask every minute, and that task calls refreshSession once the session nears its
 * timeout; refreshSession then restarts the timer with the new id and timeout. updatePassword and
 * validateSession run their requests on SdkHelper's executor and block until those requests
 * finish.
 */
package cn.fendedex.sdk.bootstrap;

import java.util.Date;
import java.util.Timer;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fendedex.sdk.SDKStatusCode;
import cn.fendedex.sdk.config.CallbackDispatcher;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.entity.request.EmptyParams;
import cn.fendedex.sdk.entity.request.LoginParams;
import cn.fendedex.sdk.entity.request.SessionParams;
import cn.fendedex.sdk.http.SdkApi;
import cn.fendedex.sdk.http.SdkResponse;
import cn.fendedex.sdk.log.Logger;
import cn.fendedex.sdk.storage.SdkDatabase;
import cn.fendedex.sdk.util.StringUtils;

public final class LoginManager
{
	/**
	 * Time in milliseconds of the last login or refresh. SessionRefreshTask measures elapsed time
	 * against it and sets it again after a successful refresh.
	 */
	static long lastLoginTime = 0;
    /**
     * At most one timer is kept, because each new session cancels the previous one.
     */
    private static Timer refreshTimer = null;

    /**
     * 普通帐号/密码登录时调用
     */
    public static SdkResponse login(String account, String password)
    {
        SdkApi api = new SdkApi();
        SdkResponse response = api.login(new LoginParams(account, password));
        boolean loggedIn = false;
        if (response.isSuccess())
        {
            JSONObject data = response.getData();
            if (data != null)
            {
                try
                {
                    String sid = data.getString("");
                    int timeout = data.getInt("timeout"); // in seconds
                    String gameName = data.getString("gameName");
                    
                    // 启动会话刷新定时器
                    startSessionTimer(sid, timeout);
                    GlobalState.userName = account;
                    GlobalState.sid = sid;
                    GlobalState.gameName = gameName;
                    GlobalState.loggedIn = true;
                    loggedIn = true;
                    SdkDatabase.addLoginHistory(GlobalState.gameParams.getGameId(),
                            gameName, account, password, System.currentTimeMillis());
                }
                catch (JSONException e)
                {
                    Logger.errorWithException("", "login", "SDK登录出现异常", e);
                }
            }
        }
        
        // 触发登录回调函数
        if (loggedIn)
        {
            CallbackDispatcher.notifyLogin(SDKStatusCode.SUCCESS, GlobalState.sid);
        }
        else
        {
            CallbackDispatcher.notifyLogin(SDKStatusCode.LOGIN_FAIL, "");
        }
        
        return response;
    }
    
    private synchronized static void startSessionTimer(String sid, int timeout)
    {
        // A blank session id leaves the current timer and lastLoginTime untouched.
        if (sid == null || sid.length() <= 0)
        {
            return;
        }
        
        GlobalState.sid = sid;
        lastLoginTime = System.currentTimeMillis();
        
        // 启动刷新器
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        // The first run is one minute from now and later runs come every 60 seconds. Each run
        // decides for itself whether a refresh is due.
        refreshTimer.scheduleAtFixedRate(new SessionRefreshTask(timeout),
            new Date(System.currentTimeMillis() + 60 * 1000), 60 * 1000);
    }
    
    /**
     * 使用session id / user id为凭证刷新有效期
     */
    public static boolean refreshSession()
    {
        if (StringUtils.isBlank(GlobalState.sid))
        {
            Logger.error("", "refreshLogin", "");
            return false;
        }
        
        SessionParams param = new SessionParams(GlobalState.sid);
        SdkApi api = new SdkApi();
        SdkResponse response = api.refreshLogin(param);
        // A successful response without data keeps the old timer and timeout but still returns
        // true.
        if (response.isSuccess() && response.getData() != null)
        {
            JSONObject data = response.getData();
            try
            {
                String sid = data.getString("");
                int timeout = data.getInt("timeout"); // in seconds
                
                // 刷新登录信息
                startSessionTimer(sid, timeout);
            }
            catch (JSONException e)
            {
                Logger.errorWithException("", "refreshLogin", "SDK刷新会话出现异常", e);
                // A parse failure returns false even though the server reported success.
                return false;
            }
        }
        return response != null && response.isSuccess();
    }
    
    public static SdkResponse quickRegister(String user, String password)
    {
        SdkResponse response = null;
        // A request is sent only when both user and password are blank; otherwise null is returned
        // without contacting the server.
        if (StringUtils.isBlank(user) && StringUtils.isBlank(password))
        {
            EmptyParams params = new EmptyParams();
            SdkApi api = new SdkApi();
            response = api.qregister(params);
        }
        return response;
    }
    
    public static SdkResponse updatePassword(String account, String oldPassword, String newPassword)
    {
        Future<SdkResponse> future = SdkHelper.getExecutor().submit(
                new PasswordUpdateTask(account, oldPassword, newPassword));
        try
        {
            // Blocks the caller until the executor finishes the task. An interruption or a task
            // failure is logged and null is returned.
            return future.get();
        }
        catch (Exception e)
        {
            Logger.errorWithException("", "updatePassword", "修改密码出现异常", e);
        }
        return null;
    }
    
    /**
     * 用于检验当前用户的会话ID是否有效
     */
    public static boolean validateSession()
    {
        // Without a session id no request is made.
        if (StringUtils.isBlank(GlobalState.sid))
        {
            Logger.info("", "validateSession", "");
            return false;
        }
        
        Future<SdkResponse> future = SdkHelper.getExecutor().submit(new SessionValidateTask()); // 校验session是否有效
        SdkResponse response;
        try
        {
            response = future.get();
        }
        catch (Exception e)
        {
            Logger.errorWithException("", "validateSession", "查询会话有效性出现异常", e);
            return false;
        }
        // Returns true only when the check response reports success.
        return response != null && response.isSuccess();
    }
}
