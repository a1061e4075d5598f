/*
 * Runs every minute on LoginManager's timer and asks for a session refresh in two cases: when the
 * clock has gone back, or when the session is within 15 minutes of its timeout and a network is
 * available.
 */
package cn.fendedex.sdk.bootstrap;

import java.util.TimerTask;

import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.log.Logger;
import cn.fendedex.sdk.util.NetworkUtil;

final class SessionRefreshTask extends TimerTask
{
    private final int timeoutSeconds;
    
    SessionRefreshTask(int timeoutSeconds)
    {
        this.timeoutSeconds = timeoutSeconds;
    }
    
    @Override
    public final void run()
    {
        boolean shouldRefresh = false;
        long elapsedTimeFromLastLogin = System.currentTimeMillis() - LoginManager.lastLoginTime;
        if (elapsedTimeFromLastLogin < 0) // 登录时间大于当前时间
        {
            Logger.debug("", "needRefreshLogin", "");
            shouldRefresh = true;
        }
        else if (elapsedTimeFromLastLogin > (timeoutSeconds*1000 - 15 * 60 * 1000))
        {
            if (NetworkUtil.isConnected(GlobalState.context))
            {
                Logger.debug("", "needRefreshLogin", "");
                shouldRefresh = true;
            }
            else
            {
                Logger.warn("", "needRefreshLogin", "");
            }
        }
        
        if (shouldRefresh && LoginManager.refreshSession()) // 进行session刷新（默认同步操作）
        {
        	// Runs only after a successful refresh; a failed or skipped refresh leaves the old
        	// login time in place.
        	LoginManager.lastLoginTime = System.currentTimeMillis();
        }
    }
}
