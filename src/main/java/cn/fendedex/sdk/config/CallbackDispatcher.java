/*
 * Keeps one listener per event kind (init, login, order and account switch) in static fields set
 * through the setters. Each notify method hands its status and result to dispatch, which wraps
 * them with the matching listener in a CallbackRunnable. That runnable is posted to
 * GlobalState.mainHandler, so listeners run on the main thread whichever thread notifies. An event
 * raised before its setter has been called is dropped, because CallbackRunnable ignores a null
 * listener.
 */
package cn.fendedex.sdk.config;

import cn.fendedex.sdk.ISDKCallbackListener;
import cn.fendedex.sdk.entity.vo.OrderInfo;

public final class CallbackDispatcher {
    private static ISDKCallbackListener<String> initCallback = null;
    private static ISDKCallbackListener<String> loginCallback = null;
    private static ISDKCallbackListener<OrderInfo> orderCallback = null;
    private static ISDKCallbackListener<String> switchCallback = null;

    public static void notifyInit(int status, String message) {
        dispatch(initCallback, status, message);
    }

    public static void notifyLogin(int status, String message) {
        dispatch(loginCallback, status, message);
    }

    public static void notifyOrder(int status, OrderInfo orderInfo) {
        dispatch(orderCallback, status, orderInfo);
    }

    public static void notifySwitch(String message) {
        // Switch notifications always carry status 0.
        dispatch(switchCallback, 0, message);
    }

    /**
     * The listener is captured when the event is posted. If a setter replaces it before the main
     * thread runs the task, the earlier listener still receives this event.
     */
    private static <T> void dispatch(ISDKCallbackListener<T> callback, int status, T result) {
        GlobalState.mainHandler.post(new CallbackRunnable(callback, status, result));
    }

    public static void setInitCallback(ISDKCallbackListener<String> cb) {
        initCallback = cb;
    }

    public static void setLoginCallback(ISDKCallbackListener<String> cb) {
        loginCallback = cb;
    }

    public static void setOrderCallback(ISDKCallbackListener<OrderInfo> cb) {
        orderCallback = cb;
    }

    public static void setSwitchCallback(ISDKCallbackListener<String> cb) {
        switchCallback = cb;
    }
}
