/*
 * Coordinates SDK initialization. start uses LOCK and initStarted so that only one InitThread runs
 * at a time, and that thread clears the flag when it finishes. applySi asks the server for a SI
 * only when SdkPrefs has none. initSystem fetches the system configuration and spreads it over
 * SdkPrefs, UrlResolver, GlobalState and SdkDatabase. That configuration holds server addresses,
 * payment methods, log settings, client feature switches, an optional notice and the app download
 * address.
 */
package cn.fendedex.sdk.bootstrap;

import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.request.PingParams;
import cn.fendedex.sdk.entity.request.BlankParams;
import cn.fendedex.sdk.entity.vo.PaywayInfo;
import cn.fendedex.sdk.http.SdkApi;
import cn.fendedex.sdk.http.SdkResponse;
import cn.fendedex.sdk.http.UrlResolver;
import cn.fendedex.sdk.log.Logger;
import cn.fendedex.sdk.storage.SdkDatabase;
import cn.fendedex.sdk.util.SdkPrefs;
import cn.fendedex.sdk.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkInitializer
{
    /**
     * Guards initStarted; InitThread takes the same lock to clear it.
     */
    static final Object LOCK = new Object();
    /**
     * Stays true from the moment start launches a thread until that thread finishes, so calls in
     * between return without effect.
     */
    static boolean initStarted = false;
    
    /**
     * 多线程安全的启动初始化过程。
     */
    public static void start()
    {
        synchronized (LOCK)
        {
            if (initStarted)
            {
                return;
            }
            else
            {
                initStarted = true;
            }
        }
        Thread initThread = new InitThread();
        initThread.start();
    }
    
    static boolean applySi()
    {
        if (!SdkPrefs.hasSi())
        {
            SdkResponse resp = new SdkApi().siApply(new PingParams());
            if (resp.isSuccess())
            {
                JSONObject data = resp.getData();
                if (data != null)
                {
                    try
                    {
                        String si = data.getString("");
                        SdkPrefs.setSi(si);
                        Logger.info("", "siApply", "" + si);
                    }
                    catch (JSONException e)
                    {
                        Logger.errorWithException("", "siApply",
                                "申请SI出现异常", e);
                    }
                }
            }
        }
        else
        {
            Logger.info("", "siApply", "SI已存在，无需重新申请");
        }
        // The result is read back from SdkPrefs, so it is true only if a SI is stored after this
        // call, whether it was just received or was already present.
        return SdkPrefs.hasSi();
    }
    
    static SdkResponse initSystem()
    {
        SdkApi api = new SdkApi();
        SdkResponse response = api.initSystem(new BlankParams());
        if (response.isSuccess())
        {
            JSONObject data = response.getData();
            if (data == null)
            {
                // A successful response without data is returned as a success with nothing
                // applied.
                return response; 
            }
            
            // All sections are read in order inside one try. A missing or malformed field stops
            // parsing at that point: earlier sections stay applied, later ones are left untouched,
            // and the response is still returned.
            try
            {
                // 取出地址配置信息
                JSONArray hosts = data.getJSONArray("host");
                for (int i = 0; i < hosts.length(); i++)
                {
                    JSONObject host = hosts.getJSONObject(i);
                    String type = host.getString("scope");
                    String url = host.getString("url");
                    // Scopes are matched case-insensitively, and the known ones are also stored in
                    // SdkPrefs.
                    if ("user".equalsIgnoreCase(type))
                    {
                        SdkPrefs.setUserServer(url);
                    }
                    else if ("pay".equalsIgnoreCase(type))
                    {
                        SdkPrefs.setPayServer(url);
                    }
                    else if ("update".equalsIgnoreCase(type))
                    {
                        SdkPrefs.setUpdateServer(url);
                    }
                    else if ("log".equalsIgnoreCase(type))
                    {
                        SdkPrefs.setLogServer(url);
                    }
                    else if ("forgetpwd".equalsIgnoreCase(type))
                    {
                        SdkPrefs.setForgetPwdUrl(url);
                    }
                    else if ("updatepwd".equalsIgnoreCase(type))
                    {
                        SdkPrefs.setUpdatePwdUrl(url);
                    }
                    else if ("updatemobi".equalsIgnoreCase(type))
                    {
                        SdkPrefs.setBindMobileUrl(url);
                    }
                    // Every scope, known or not, is registered in UrlResolver under its name as
                    // received.
                    UrlResolver.putUrl(type, url);
                }
                
                // 然后是支付配置信息
                GlobalState.payways.clear();
                JSONArray payconfs = data.getJSONArray("payconf");
                for (int i = 0; i < payconfs.length(); i++)
                {
                    JSONObject payinfo = payconfs.getJSONObject(i);
                    String payName = payinfo.getString("payname");
                    int payId = payinfo.getInt("payid");
                    int sequence = payinfo.getInt("sequence");
                    PaywayInfo payway = new PaywayInfo(GlobalState.gameParams.getGameId(), payName, payId, sequence);
                    addPayConfig(payway);
                }
                
                // 然后是日志配置
                JSONObject logSetting = data.getJSONObject("log");
                int size = logSetting.getInt("size");
                int level = logSetting.getInt("level");
                // Upload is enabled only when the value is exactly 1; any other value disables it.
                boolean upload = logSetting.getInt("upload") == 1;
                SdkPrefs.setLogSize(size);
                SdkPrefs.setLogLevel(level);
                SdkPrefs.setLogUpload(upload);
                Logger.setLevel(level);
                
                // 然后是客户端配置
                JSONArray items = data.getJSONArray("clientconf");
                for (int i = 0; i < items.length(); i++)
                {
                    JSONObject item = items.getJSONObject(i);
                    String name = item.getString("name");
                    String value = item.getString("value");
                    // Each switch is on only for the value 1, and names other than the three below
                    // are ignored.
                    int val = Integer.valueOf(value);
                    if ("updatepwd".equalsIgnoreCase(name))
                    {
                        GlobalState.updatePwdEnabled = val == 1;
                    }
                    else if ("updatemobi".equalsIgnoreCase(name))
                    {
                        GlobalState.bindMobileEnabled = val == 1;
                    }
                    else if ("forgetpwd".equalsIgnoreCase(name))
                    {
                        GlobalState.forgetPwdEnabled = val == 1;
                    }
                }
                
                // 处理公告信息
                JSONObject sdkMsgObj = data.getJSONObject("");
                // optString and optInt return defaults for missing fields, so a missing notice
                // field does not abort parsing.
                String showText = sdkMsgObj.optString("show_text");
                String url = sdkMsgObj.optString("url");
                int delay = sdkMsgObj.optInt("delay");
                int duration = sdkMsgObj.optInt("duration");
                int openType = sdkMsgObj.optInt("open_type");
                int viewType = sdkMsgObj.optInt("view_type");
                // The notice is saved only when show_text is not blank, and InitThread later reads
                // it back through SdkDatabase.getSdkMsg.
                if (!StringUtils.isBlank(showText))
                {
                    SdkDatabase.saveSdkMsg(GlobalState.gameParams.getGameId(),
                            showText, url, delay, duration, openType, viewType);
                }
                
                JSONObject otherconf = data.getJSONObject("otherconf");
                SdkPrefs.setAppDownloadUrl(otherconf.getString("app_download_url"));
            }
            catch (JSONException e)
            {
                Logger.errorWithException("", "systemInit", "SDK初始化出现异常", e);
            }
        }
        
        return response;
    }
    
    /**
     * Synchronized on the class, so additions from concurrent initialization passes do not
     * interleave.
     */
    private static synchronized void addPayConfig(PaywayInfo payway)
    {
    	GlobalState.payways.add(payway);
    }
}
