/*
 * Public entry point of a game SDK that keeps all session state in GlobalState and reports
 * outcomes through listeners stored in CallbackDispatcher. Callers are expected to call initSDK,
 * then login, then pay. Login and pay check the initialized and logged-in flags and answer NO_INIT
 * or NO_LOGIN instead of opening a page when a step is missing. Login and payment pages are opened
 * through WebLauncher, while onResume, onPause and logout drive ShowMsgService with intents whose
 * "type" extra selects the action. Every public entry stores the application context, and caught
 * failures are rethrown unchanged through rethrow.
 */
package cn.fendedex.sdk;

import android.content.Context;
import android.content.Intent;

import cn.fendedex.sdk.bootstrap.LoginManager;
import cn.fendedex.sdk.bootstrap.SdkInitializer;
import cn.fendedex.sdk.config.CallbackDispatcher;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.entity.GameParams;
import cn.fendedex.sdk.entity.vo.GameInfo;
import cn.fendedex.sdk.entity.vo.OrderInfo;
import cn.fendedex.sdk.entity.vo.PaymentInfo;
import cn.fendedex.sdk.log.Logger;
import cn.fendedex.sdk.service.ShowMsgService;
import cn.fendedex.sdk.storage.SdkDatabase;
import cn.fendedex.sdk.ui.WebLauncher;
import cn.fendedex.sdk.util.SdkPrefs;
import cn.fendedex.sdk.util.StringUtils;

/**
 * @ClassName: FendedexSDK
 * @Description: SDK 核心接口
 */
public class FendedexSDK {

    /**
     * Created lazily by getInstance. The class has no instance fields, so every instance acts on
     * the same GlobalState.
     */
    public static FendedexSDK instance = null;
    public static final String CLASS_NAME = "FendedexSDK";
    public static final String SDK_VERSION = "A-1.3.0";
    public static final String SDK_OS = "android";

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized FendedexSDK getInstance() {
        if (null == instance) {
            instance = new FendedexSDK();
        }
        return instance;
    }

    /**
     * @param ctx         Activity 上下文
     * @param isDebug     是否开启 debug 调试
     * @param orientation SDK窗口的方向
     * @param params      初始化参数，game_id 等
     * @param listener    回调监听
     */
    public void initSDK(final Context ctx, boolean isDebug,
                        final SDKOrientation orientation, final GameParams params,
                        final ISDKCallbackListener<String> listener) {

        // The listener and the context are checked before any global state is written, so a
        // rejected call leaves earlier settings intact. The thrown checked Exception reaches the
        // caller unchanged through rethrow.
        try {
            if (listener == null) {
                throw new Exception("初始化回调侦听器（listener）为空！");
            }
            if (ctx == null) {
                throw new Exception("应用上下文（ctx）不能为空！");
            }

            // Storing the application context instead of the passed Activity keeps this long-lived
            // static field from referencing an Activity.
            GlobalState.context = ctx.getApplicationContext();
            GlobalState.debug = isDebug;
            GlobalState.gameParams = params;
            GlobalState.orientation = orientation;
            SdkPrefs.setOrientation(orientation);

            // The listener is registered before the initialized check, so a repeat call still
            // replaces the stored listener, params and orientation.
            CallbackDispatcher.setInitCallback(listener);

            // After a successful initialization, a repeat call only shows a toast and never starts
            // SdkInitializer a second time.
            if (GlobalState.initialized) {
                SdkHelper.showToast("SDK已完成初始化");
                return;
            }

            // initSDK returns right after this call, and this method itself never invokes the
            // listener.
            SdkInitializer.start();

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * 调用 SDK 登录界面
     *
     * @param ctx
     * @param listener
     */
    public void login(Context ctx, final ISDKCallbackListener<String> listener) {

        try {
            if (listener == null) {
                throw new Exception("回调侦听器（listener）为空！");
            }

            // The context is stored before the initialized check, so it is set even when login is
            // then rejected.
            GlobalState.context = ctx.getApplicationContext();

            CallbackDispatcher.setLoginCallback(listener);

            // Without a prior successful initSDK, the listener receives NO_INIT with a message and
            // no page opens.
            if (!GlobalState.initialized) {
                Logger.error(CLASS_NAME, "enterUI", "在未成功初始化的状态下调用login方法.");
                CallbackDispatcher.notifyLogin(SDKStatusCode.NO_INIT, "没有进行初始化，请在初始化成功再调用login方法！");
                return;
            }

            // If the session's sid still validates, the listener gets HAS_LOGIN with the current
            // sid. If it has expired, sid and loggedIn are cleared so that the login page opens
            // below, as for a fresh user.
            if (GlobalState.loggedIn) {
                // 当前在登陆状态
                if (LoginManager.validateSession()) {// sid 还没有过期
                    CallbackDispatcher.notifyLogin(SDKStatusCode.HAS_LOGIN, GlobalState.sid);
                    return;
                } else {
                    Logger.info(CLASS_NAME, "login", "SDK会话已过期，需要重新登录");
                    GlobalState.sid = null;
                    GlobalState.loggedIn = false;
                }
            }

            // 打开登陆界面
            WebLauncher.openPage("login", false);

        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    /**
     * 调用支付
     *
     * @param ctx
     * @param info         支付信息
     * @param payListener  支付完成回调侦听
     */
    public void pay(Context ctx, PaymentInfo info,
                    final ISDKCallbackListener<OrderInfo> payListener) {

        try {

            // This guard runs before the listener check. A second pay call while a payment is open
            // returns silently, with no exception and no callback, and the first call's listener
            // stays registered.
            if (GlobalState.payProcessing) {
                Logger.info(CLASS_NAME, "pay", "支付界面已打开，当前支付尚未结束");
                return;
            }

            if (payListener == null) {
                throw new Exception("回调侦听器（listener）为空！");
            }

            GlobalState.context = ctx.getApplicationContext();

            // 重新设定侦听
            CallbackDispatcher.setOrderCallback(payListener);
            // Clearing the switch callback stops a listener left by the four-argument pay from
            // being used for this payment.
            CallbackDispatcher.setSwitchCallback(null);

            // NO_INIT is checked before NO_LOGIN. Both are reported through the order listener
            // with a null OrderInfo.
            if (!GlobalState.initialized) {
                Logger.error(CLASS_NAME, "pay", "在未成功初始化的状态下调用 pay 方法！");
                CallbackDispatcher.notifyOrder(SDKStatusCode.NO_INIT, null);
                return;
            } else if (!GlobalState.loggedIn) {
                Logger.error(CLASS_NAME, "pay", "在未成功登录的状态下调用 pay 方法！");
                CallbackDispatcher.notifyOrder(SDKStatusCode.NO_LOGIN, null);
                return;
            }

            // A blank payInfo is filled in on the caller's own PaymentInfo object, so the caller
            // sees the default value afterwards.
            if (StringUtils.isBlank(info.getPayInfo())) {
                // 未指定时填入默认的 payinfo
                info.setPayInfo(GlobalState.payInfo);
            }
            GlobalState.paymentInfo = info;
            // Set only after every check has passed, so rejected calls do not block later ones.
            // This class never sets it back to false.
            GlobalState.payProcessing = true;

            // 打开支付界面
            WebLauncher.openPage("pay", true);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    
    /**
     * 调用支付
     *
     * @param ctx
     * @param info           支付信息
     * @param orderListener  支付完成回调侦听
     * @param switchListener
     */
    public void pay(Context ctx, PaymentInfo info,
                    final ISDKCallbackListener<OrderInfo> orderListener,
                    final ISDKCallbackListener<String> switchListener) {
        // Same flow as the three-argument pay, except that switchListener is registered instead of
        // cleared; it may be null.
        try {

            if (GlobalState.payProcessing) {
                Logger.info(CLASS_NAME, "pay", "支付界面已打开，当前支付尚未结束");
                return;
            }

            if (orderListener == null) {
                throw new Exception("回调侦听器（listener）为空！");
            }

            GlobalState.context = ctx.getApplicationContext();


            // 重新设定侦听
            CallbackDispatcher.setOrderCallback(orderListener);
            CallbackDispatcher.setSwitchCallback(switchListener);

            if (!GlobalState.initialized) {
                Logger.error(CLASS_NAME, "pay", "在未成功初始化的状态下调用 pay 方法！");
                CallbackDispatcher.notifyOrder(SDKStatusCode.NO_INIT, null);
                return;
            } else if (!GlobalState.loggedIn) {
                Logger.error(CLASS_NAME, "pay", "在未成功登录的状态下调用 pay 方法！");
                CallbackDispatcher.notifyOrder(SDKStatusCode.NO_LOGIN, null);
                return;
            }

            if (StringUtils.isBlank(info.getPayInfo())) {
                // 未指定时填入默认的 payinfo
                info.setPayInfo(GlobalState.payInfo);
            }
            GlobalState.paymentInfo = info;
            GlobalState.payProcessing = true;

            // 打开支付界面
            WebLauncher.openPage("pay", true);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Null before login, after logout, and after login finds the session expired.
     */
    public String getSid() {
        return GlobalState.sid;
    }

    public void logout() {
        // The stop intent needs the context, which is cleared a few lines below.
        if (GlobalState.context != null) {
            // 关闭常驻service
            Intent i = new Intent(GlobalState.context, ShowMsgService.class);
            i.putExtra("type", "stop_msg_service");
            GlobalState.context.startService(i);
        }
        // Clearing initialized as well as the login state means initSDK must succeed again before
        // login or pay go ahead. payProcessing and gameParams are left as they are.
        GlobalState.initialized = false;
        GlobalState.loggedIn = false;
        GlobalState.sid = null;
        GlobalState.userName = null;
        // With the context null, onResume and onPause do nothing until initSDK, login or pay store
        // a new one.
        GlobalState.context = null;
        SdkHelper.shutdownExecutor();
    }

    /**
     * {@link Activity#onResume()} 时调用，显示消息通知
     */
    public void onResume() {
        if (GlobalState.context != null) {
            // Looks up the stored message for the current game id, which needs gameParams from
            // initSDK. A null result means there is nothing to show.
            GameInfo gameInfo = SdkDatabase.getSdkMsg(GlobalState.gameParams.getGameId());
            if (gameInfo == null) { // 没有消息数据
                return;
            }

            // The service gets the text, the link and the open type taken from the stored
            // GameInfo.
            Intent i = new Intent(GlobalState.context, ShowMsgService.class);
            i.putExtra("type", "show_msg");
            i.putExtra("show_text", gameInfo.getShowText());
            i.putExtra("url", gameInfo.getUrl());
            i.putExtra("open_type", gameInfo.getOpenType());
            GlobalState.context.startService(i);
        }
    }

    /**
     * {@link Activity#onPause()} 时调用，取消显示消息通知
     */
    public void onPause() {
        if (GlobalState.context != null) {
            Intent i = new Intent(GlobalState.context, ShowMsgService.class);
            i.putExtra("type", "hide_msg");
            GlobalState.context.startService(i);
        }
    }

    // 将受检异常原样抛出，而无需在方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, and the cast is erased at run time,
        // so the original throwable, checked or not, is thrown as it is. Callers write "throw
        // rethrow(e)" only so that the compiler sees the catch block end.
        throw (T) thrown;
    }
}
