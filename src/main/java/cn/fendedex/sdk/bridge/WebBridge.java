/*
 * Hosts a bridge web view in an activity. initWebUI builds the layout, the BridgeWebViewClient and
 * the ConfiguredWebView, while loadUrl and the spinner methods hand their work to the UI thread
 * through runnables. The client and its timeout watcher share this activity's pageLoadCount,
 * timeoutMillis, handler, currentUrl and urlHistory. A lifecycle state moves from idle to resumed
 * on the first onResume and to finished in finish; when keepTimersRunning is off, it decides
 * whether onPause and onResume pause or resume web view timers.
 */
package cn.fendedex.sdk.bridge;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.Stack;
import java.util.Timer;

import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.log.Logger;
import cn.fendedex.sdk.ui.LoadingDialog;

/**
 * webview form
 * @ClassName WebBridge
 *
 */
public class WebBridge extends Activity {
	protected static final String TAG = "WebBridge";
	// html返回页的堆栈
	public Stack<String> urlHistory = new Stack<String>();
	/**
	 * Raised by the client on each finished or failed load. Timeout watchers compare it with the
	 * value they captured at page start.
	 */
	protected int pageLoadCount = 0;
	/**
	 * 1000 * 40 is 40,000 ms, so a page start that is neither finished nor failed within 40
	 * seconds is reported as a timeout.
	 */
	protected int timeoutMillis = 1000 * 40;
	protected ConfiguredWebView webView;
	protected WebViewClient webViewClient;
	/**
	 * While true, onPause and onResume leave web view timers alone.
	 */
	protected boolean keepTimersRunning = true;
	
	private boolean loadingEnabled = true;
	
	private boolean reloadAllowed = true;
	
	private boolean finishing = false;
	
	/**
	 * One-shot flag: the next initWebUI clears the web view cache once and then resets it.
	 */
	private static boolean clearCacheOnInit = false;

	private static WeakReference<WebView> currentWebView = null;
	private static int stateIdle = 0;
	private static int stateResumed = 1;
	private static int stateFinished = 2;

	public String currentUrl = null;

	private View headerView;

	private RelativeLayout webContainer;
	public RelativeLayout rootLayout;

	BridgeProgressBar progressBar = null;

	private EditText inputField = null;
	private int lifecycleState = 0;
	View.OnClickListener clickListener = new StopLoadingClickListener(this);

	public Handler handler;
	
	private final static Timer timer = new Timer();

	public WebBridge(){
		super();
		handler = new ProgressHandler(this);
	}

	public final void disableLoading() {
		this.loadingEnabled = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate", "onCreate call");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().getDecorView().setDrawingCacheEnabled(true);
	}

	/**
	 * init webview
	 */
	public final void initWebUI() {
		Logger.debug(TAG,"init","WebBridge.initWebUI()");
		if (rootLayout == null) {
			rootLayout = new SoftKeyboardLayout(this);
			rootLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		setContentView(rootLayout);

		BridgeChromeClient webChromeClient = new BridgeChromeClient();
		webViewClient = new BridgeWebViewClient(this);

		this.webView = new ConfiguredWebView(this, webChromeClient, webViewClient);
		// 缓存webview
		currentWebView = new WeakReference<WebView>(this.webView);

		// createContainerLayout returns null here, and its result receives addView calls below. A
		// subclass has to return a real layout for initWebUI to complete.
		this.webContainer = createContainerLayout();
		rootLayout.addView(webContainer);

		if (clearCacheOnInit) {
			webView.clearCache(false);
			clearCacheOnInit = false;
		}

		this.headerView = createHeaderView();
		if (headerView != null) {
			// The fixed id lets the web view and progress bar be placed below the 40 dp header
			// with RelativeLayout.BELOW.
			headerView.setId(1);
			RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, SdkHelper.dipToPx(40));
			webContainer.addView(headerView, headerLayoutParams);
		}

		RelativeLayout.LayoutParams webcontainerLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (headerView != null) {
			webcontainerLayoutParams.addRule(RelativeLayout.BELOW, headerView.getId());
		}

		webView.setBackgroundColor(Color.TRANSPARENT);
		webContainer.addView(webView, webcontainerLayoutParams);

		RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 5);
		this.progressBar = new BridgeProgressBar(this,null,android.R.attr.seekBarStyle);
			
		if (headerView != null) {
			progressLayoutParams.addRule(RelativeLayout.BELOW, headerView.getId());
		}
		// Added last and also placed below the header, the 5 px progress bar is drawn over the top
		// edge of the web view.
		webContainer.addView(progressBar, progressLayoutParams);
	}

	protected View createHeaderView(){
		return null;
	}

	protected RelativeLayout createContainerLayout(){
		return null;
	}

	public final void loadUrl(String url) {
		if (url == null) {
			// A null url runs FinishCheckRunnable and shows a toast instead of loading anything.
			this.runOnUiThread(new FinishCheckRunnable(this, this));
			SdkHelper.showToast("");
		}else if(url.startsWith("javascript:")){
			Logger.debug(TAG, "onCreate", "WebBridge.loadUr = " + url);
			// Script URLs do not change currentUrl, so the page being shown stays recorded.
			this.runOnUiThread(new LoadUrlRunnable(this, this, url));
		} else {
			this.currentUrl = url;
			
			if (!url.startsWith("javascript:")){
				Logger.debug(TAG, "loadUrlIntoView", String.format("WebBridge: url=%s", url));
			}
			this.runOnUiThread(new InitLoadUrlRunnable(this, this, url));
		}
	}

	public void onPageUpdated(){
		
	}
	
	public void onPageLoaded(String url){
		
	}
	
	public void onPageStarted(String url){
		
	}
	
	@Override
	protected void onPause() {
		Logger.debug(TAG, "onPause", "onPause call");
		super.onPause();
		// 退出webviewactivity后不再pauseTimers
		if(lifecycleState == stateFinished) return;
		if (webView == null) return;
		// pauseTimers and resumeTimers act on every WebView in the process, not just this one. A
		// finished activity would get no onResume to undo a pause, hence the early return for that
		// state.
		if(!keepTimersRunning) webView.pauseTimers();
		
	}

	@Override
	protected void onResume() {
		Logger.debug(TAG, "onResume", "onResume call");
		super.onResume();
		// 首次onResume只记录状态,不恢复timers
		if(lifecycleState == stateIdle){
			// The first resume follows onCreate with no pause before it, so there are no paused
			// timers to resume yet.
			lifecycleState = stateResumed;
			return;
		}
		if (webView == null) return;
		if(!keepTimersRunning) webView.resumeTimers();
		
	}
	
	public void onDestroy() {
		Logger.debug(TAG, "onDestroy", "onDestroy call");
		super.onDestroy();
	}

	public final void startSpinner(String message) {
		try {
			runOnUiThread(new LoadPageRunnable(this, this, message));
		} catch (Exception e) {
			Logger.warnWithException(TAG, "spinnerStart", "", e);
		}
	}

	public final void stopSpinner() {
		try {
			this.runOnUiThread(new DismissLoadingRunnable(this, this));
		} catch (Exception e) {
			Logger.warnWithException(TAG, "spinnerStop", "", e);
		}
	}

	public synchronized void finish() {
		try{
			LoadingDialog.release();
			// 设置关闭标记
			this.lifecycleState = stateFinished;
			// Marking the state finished before super.finish means the onPause that follows skips
			// pauseTimers.
			super.finish();
		}catch (Exception e){
			Logger.errorWithException(TAG,"finish","",e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (webView == null){
			return super.onKeyDown(keyCode, event);
		}
		// Once the web view exists, the back key is consumed here and the default back handling in
		// onKeyDown is skipped. Before initWebUI, the key keeps its default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//拦截
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Logger.warn(TAG, "", "");
	}

}
