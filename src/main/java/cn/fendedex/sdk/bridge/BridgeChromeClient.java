/*
 * Intercepts JavaScript prompt() calls and uses them as the channel into native code, treating the
 * prompt text as a bridge message.
 */
package cn.fendedex.sdk.bridge;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome WebView客户端,处理JS的prompt调用和console消息
 */
public final class BridgeChromeClient extends WebChromeClient {

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The dispatcher's return string becomes the value that prompt() returns in the page, and
        // returning true marks the prompt as handled.
        String data = JsBridgeDispatcher.dispatch(view, message);
        result.confirm(data);
        return true;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage message) {
        // Returning false leaves console messages to default handling.
        return false;
    }
}
