/*
 * Holds status, statusText and responseText in final fields set once by the constructor;
 * readyState is the constant 4 in every instance.
 */
package cn.fendedex.sdk.bridge.xhr;

/**
 * 已完成（readyState 4）的请求结果
 */
final class XhrResponse {
    final int readyState = 4;
    final int status;
    final String statusText;
    final String responseText;

    XhrResponse(int status, String statusText, String responseText) {
        this.status = status;
        this.statusText = statusText;
        this.responseText = responseText;
    }
}
