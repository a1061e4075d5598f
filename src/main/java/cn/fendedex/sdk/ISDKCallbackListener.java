/*
 * A game implements this; the SDK passes a status code and a typed result.
 */
package cn.fendedex.sdk;

/**
 * 游戏实现的回调侦听，SDK 以状态码（见 {@link SDKStatusCode}）和结果回调
 */
public interface ISDKCallbackListener<T> {

    void callback(int code, T result);
}
