/*
 * Builds a web view wired to the given clients, with JavaScript on, scroll bars off, a wide
 * viewport and software layering. Touches pass through a chain that restores focus and can block
 * drags.
 */
package cn.fendedex.sdk.bridge;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ConfiguredWebView extends WebView {
	/**
	 * 拦截move事件的touch监听
	 */
	MoveBlockTouchListener touchFilter;

	public ConfiguredWebView(Context context, WebChromeClient webChromeClient,WebViewClient webViewClient) {
		super(context);
		this.touchFilter = new MoveBlockTouchListener();
		this.setOnTouchListener(this.touchFilter);

		this.setWebChromeClient(webChromeClient);
		this.setWebViewClient(webViewClient);
		// Per the WebView API, a scale of 0 leaves the initial scale to the default.
		this.setInitialScale(0);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.requestFocusFromTouch();
		this.requestFocus();
		this.setFocusable(true);

		// This replaces the listener set above. The focus listener passes every event on to
		// touchFilter, so both still run, focus handling first.
		this.setOnTouchListener(new FocusOnTouchListener(this));

		WebSettings settings = this.getSettings();

		settings.setDefaultTextEncodingName("utf-8");
		// The suffix is appended to the device's default user agent rather than replacing it.
		settings.setUserAgentString(settings.getUserAgentString() + " Fendedex/1.0");

		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		settings.setNeedInitialFocus(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		settings.setJavaScriptEnabled(true);

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
