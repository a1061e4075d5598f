/*
 * Creates a payment from the given payment details on its own thread. The response is converted
 * with the bridge's result conversion and sent to the page as a JSON callback under the caller's
 * id.
 */
package cn.fendedex.sdk.bridge;

import android.webkit.WebView;

import cn.fendedex.sdk.entity.vo.PaymentInfo;

import org.json.JSONObject;

import cn.fendedex.sdk.bootstrap.PaymentHelper;
import cn.fendedex.sdk.http.SdkResponse;

/**
 * payment thread
 */
final class PaymentThread extends Thread {
	private final WebView	 webView;
	private final String	 callbackId;
	private final PaymentInfo paymentInfo;
	
	PaymentThread(PaymentInfo paymentInfo,WebView webView,String callbackId) {
        this.paymentInfo = paymentInfo;
        this.webView = webView;
        this.callbackId = callbackId;
    }
	
	@Override
    public final void run() {
		SdkResponse result = PaymentHelper.createPayment(paymentInfo);
		JSONObject jsonObj = FendedexClientJSBridge.toResultJson(result);
        JsBridgeDispatcher.sendJsonCallback(this.webView, this.callbackId, jsonObj);
    }
}
