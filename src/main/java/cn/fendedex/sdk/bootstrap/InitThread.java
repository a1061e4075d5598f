/*
 * Runs the SDK start-up on the background thread that SdkInitializer.start creates. It makes sure
 * a SI value exists, fetches the system configuration, clears SdkInitializer.initStarted under
 * SdkInitializer.LOCK and reports SUCCESS or INIT_FAIL through CallbackDispatcher. After that it
 * runs the remaining steps whatever the outcome: it starts the error-log upload, checks for a
 * newer resource package and hands any download to DownloadService. Only if
 * GlobalState.initialized is true does it also schedule the stored SDK notice on the main handler.
 */
package cn.fendedex.sdk.bootstrap;

import android.content.Intent;

import cn.fendedex.sdk.SDKStatusCode;

import cn.fendedex.sdk.config.CallbackDispatcher;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.entity.request.FileVersionParams;
import cn.fendedex.sdk.entity.vo.GameInfo;
import cn.fendedex.sdk.http.SdkApi;
import cn.fendedex.sdk.http.SdkResponse;
import cn.fendedex.sdk.log.Logger;
import cn.fendedex.sdk.service.DownloadService;
import cn.fendedex.sdk.storage.SdkDatabase;
import cn.fendedex.sdk.util.NetworkUtil;
import cn.fendedex.sdk.util.SdkPrefs;
import cn.fendedex.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class InitThread extends Thread
{
    @Override
    public final void run()
    {
        // A missing connection only triggers a toast, and the steps below still run, so their
        // requests decide the outcome.
        boolean connected =NetworkUtil.isConnected(GlobalState.context);
        
        if(!connected){
            SdkHelper.showToast("");
        }
    	Logger.info("", "init", "");
        
        // 先向服务器申请基本通讯参数
        boolean success = true;
        if (!SdkInitializer.applySi())
        {
            Logger.error("", "initSDK", "");
            success = false;
        }
        
        // 然后执行常规的初始化操作
        Logger.info("", "init", "");
        // initSystem is skipped when no SI could be obtained, so GlobalState.initialized keeps
        // whatever value it already had.
        if (success)
        {
        	Logger.info("", "init", "");
            SdkResponse response = SdkInitializer.initSystem();
            success = response.isSuccess();
            Logger.info("", "init", "");
            GlobalState.initialized = success;
        }
        
        // Clearing the flag under the same lock that start() checks lets a later start() call
        // launch a new attempt, including after a failure.
        synchronized (SdkInitializer.LOCK)
        {
            SdkInitializer.initStarted = false; // 完成初始化（不一定成功）
        }

        if (GlobalState.initialized)
        {
            CallbackDispatcher.notifyInit(SDKStatusCode.SUCCESS, "");
        }
        else
        {
            CallbackDispatcher.notifyInit(SDKStatusCode.INIT_FAIL, "");
        }
        
        Logger.debug("", "init", "");
        
        // 启用日志上传任务
        LogUploader.enableErrorLog();
        // Error logging is enabled first because startLogUpload launches nothing while no log type
        // flag is set.
        LogUploader.startLogUpload();
        
        // 检测资源更新
        int currentResVer = SdkPrefs.getResourceVersion();
        SdkResponse resp = new SdkApi().checkUpdate(new FileVersionParams(currentResVer));
        if (resp.isSuccess())
        {
            JSONObject data = resp.getData();
            if (data != null)
            {
                try
                {
                    int newResVer = data.getInt("filever");
                    String remoteFile = data.getString("file");
                    GlobalState.latestResourceVersion = newResVer;
                    // A download starts only for a strictly higher version with a named file, e.g.
                    // local 3 and remote 4. The remote version is stored in GlobalState either
                    // way.
                    if (newResVer > currentResVer && !StringUtils.isBlank(remoteFile))
                    {
                        // 启动后台服务下载资源包
                        Intent intent = new Intent(SdkHelper.getContext(), DownloadService.class);
                        intent.putExtra("resourceFileName", remoteFile);
                        SdkHelper.getContext().startService(intent);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        // 展示SDK通知
        GameInfo message = SdkDatabase.getSdkMsg(GlobalState.gameParams.getGameId());
        if (message != null)
        {
            // The stored delay is in seconds, so a delay of 5 becomes 5000 ms on the main handler.
            int delayMs = message.getDelay() * 1000;
            if (GlobalState.initialized)
            {
                GlobalState.mainHandler.postDelayed(
                        new MessageShowTask(message), delayMs);
            }
        }
    }
}
