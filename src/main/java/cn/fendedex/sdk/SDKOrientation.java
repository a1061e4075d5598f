/*
 * The two window orientations a game passes to initSDK.
 */
package cn.fendedex.sdk;

/**
 * SDK窗口的方向
 */
public enum SDKOrientation {
    PORTRAIT, LANDSCAPE
}
