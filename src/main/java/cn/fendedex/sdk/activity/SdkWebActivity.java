/*
 * Hosts a web page inside a rounded white container under a red header whose right-hand button
 * closes the activity. onCreate restores shared GlobalState, fixes the orientation, registers the
 * activity on ActivityStack and passes the intent to handleIntent, which onNewIntent reuses.
 * handleIntent reads the extras, marks a payment as in progress and loads either a page built from
 * an entry key or a raw address. WebBridge page callbacks refresh the back button and run
 * pendingTasks; finish lowers the payment flag, and onDestroy unregisters the activity and reports
 * PAY_ACTIVITY_DESTROY.
 */
package cn.fendedex.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.fendedex.sdk.SDKOrientation;
import cn.fendedex.sdk.bridge.WebBridge;
import cn.fendedex.sdk.config.ActivityStack;
import cn.fendedex.sdk.config.CallbackDispatcher;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.log.Logger;
import cn.fendedex.sdk.ui.StateButton;
import cn.fendedex.sdk.ui.WebLauncher;

import java.util.ArrayList;

public class SdkWebActivity extends WebBridge {

	private int workType; // 界面的任务类型
	private String entryKey; // 关闭界面时清空,见finish()
	private String uiHash;// url地址的#串
	private String getParams; // get参数
	private String url; // 打开链接地址
	private TextView titleView = null; // 标题
	private View backLayout = null; // 返回游戏按钮所在的布局
	private StateButton backButton = null; // 返回游戏
	private boolean backGameShow = false; // 是否显示返回游戏按钮
	private StateButton loadingView;
	private boolean isLoading = false;
	/**
	 * Tasks run at each non-blank page start and again at page load, and are removed from the list
	 * only after the page-load run.
	 */
	private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the shared state written in onSaveInstanceState before the orientation is read,
		// the stack push and the intent handling below.
		if (savedInstanceState != null) {
			GlobalState.restoreFromBundle(savedInstanceState);
		}

		// Only LANDSCAPE, compared by ordinal, gives landscape; every other orientation value
		// falls back to portrait.
		if (GlobalState.orientation.ordinal() == SDKOrientation.LANDSCAPE.ordinal()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The application context is stored, not the activity, so this shared field does not refer
		// to this activity.
		GlobalState.context = getApplicationContext();

		ActivityStack.push(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}

		// Read from the launch extras; handleIntent overwrites it from the same extras when they
		// are present.
		this.uiHash = bundle.getString("uiHash");

		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// With no extras nothing is loaded and the payment flag is left as it was; only entryKey
		// is cleared.
		if (bundle == null) {
			this.entryKey = null;
			return;
		}

		// Raised for every intent with extras, including ones from onNewIntent; finish lowers it
		// again.
		GlobalState.payProcessing = true;
		this.workType = bundle.getInt("activity_work_type");
		this.entryKey = bundle.getString("h5EntryKey");
		this.uiHash = bundle.getString("uiHash");
		this.getParams = bundle.getString("uiGetParams");
		this.url = bundle.getString("uiURl"); // 打开的链接
		this.backGameShow = bundle.getBoolean("backGameShow");
		// Type 2 builds the page from the entry key: with entryKey "pay", uiGetParams "a=1" and
		// uiHash "home" it loads buildPageUrl("pay") + "?a=1#!home"; an empty or absent part is
		// left out with its separator.
		if (this.workType == 2) {
			String url = WebLauncher.buildPageUrl(this.entryKey);
			if (this.getParams != null && this.getParams.length() > 0) {
				url += "?" + this.getParams;
			}
			if (this.uiHash != null && this.uiHash.length() > 0) {
				url += "#!" + this.uiHash;
			}
			Logger.debug("SdkWebActivity", "onCreate", "进入界面，界面入口key=" + this.entryKey + "，界面url=" + url);
			loadUrl(url);
		} else if (workType == 5 && url != null) { // 打开网址
			Logger.debug("SdkWebActivity", "onCreate", "进入界面，url=" + url);
			loadUrl(url);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		GlobalState.saveToBundle(outState);
	}

	@Override
	public void onDestroy() {
		// The activity leaves ActivityStack before the base class tears down, and the bridge is
		// marked not ready before listeners get PAY_ACTIVITY_DESTROY.
		ActivityStack.pop(this);
		super.onDestroy();

		GlobalState.bridgeReady = false;
		CallbackDispatcher.notifySwitch("PAY_ACTIVITY_DESTROY");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void finish() {
		// Reached from the back button through BackClickListener; lowers the flag raised in
		// handleIntent.
		super.finish();

		GlobalState.payProcessing = false;
		this.entryKey = null;
	}

	@Override
	public final void onPageStarted(String url) {
		super.onPageStarted(url);
		// Null and about:blank pages are ignored, so pending tasks run only for real pages.
		if (url == null || url.startsWith("about:blank")) {
			return;
		}

		for (Runnable task : pendingTasks) {
			task.run();
		}
	}

	@Override
	public final void onPageLoaded(String url) {
		Logger.debug("SdkWebActivity", "onPageFinished", "url = " + url);

		updateBackButton();
		// Tasks run here even if they already ran at page start, and only now is the list emptied.
		for (Runnable task : pendingTasks) {
			task.run();
		}
		pendingTasks.clear();
	}

	/**
	 * 创建容器
	 */
	@Override
	protected final RelativeLayout createContainerLayout() {
		RelativeLayout contentLayout = new RelativeLayout(this);

		// Draws a white box with 6 dp corners and a 3-pixel grey border, filling and centered in
		// its parent.
		int mCornerRadius = SdkHelper.dipToPx(6);
		int mBackgroundColor = Color.parseColor("#ff666666");
		int mContentColor = Color.parseColor("#ffFFFFFF");

		GradientDrawable background = new GradientDrawable();
		background.setColor(mContentColor);
		background.setCornerRadius(mCornerRadius);
		background.setStroke(3, mBackgroundColor);
		contentLayout.setBackgroundDrawable(background);

		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.setLayoutParams(contentLayoutParams);

		return contentLayout;
	}

	@Override
	protected final View createHeaderView() {
		int height = SdkHelper.dipToPx(30);

		RelativeLayout toolBarLayout = new RelativeLayout(this);

		/* 头部按钮样式 */
		int[] colors = { 0xfff14118, 0xfff14118 };// 上下 渐变

		// Both gradient stops are the same red, so the bar is a flat colour; the radii array
		// rounds only the top-left and top-right corners by 5 dp.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gd.setCornerRadii(new float[] { SdkHelper.dipToPx(5), SdkHelper.dipToPx(5), SdkHelper.dipToPx(5), SdkHelper.dipToPx(5), SdkHelper.dipToPx(0),
				SdkHelper.dipToPx(0), SdkHelper.dipToPx(0), SdkHelper.dipToPx(0) });
		toolBarLayout.setBackgroundDrawable(gd);

		int width = LayoutParams.WRAP_CONTENT;

		LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);

		// Places the 30 dp tall button at the top right with 5 dp margins above and to its right.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.setMargins(SdkHelper.dipToPx(0), SdkHelper.dipToPx(5), SdkHelper.dipToPx(5), SdkHelper.dipToPx(0));

		// 返回游戏按钮
		backButton = new StateButton(this);
		backButton.setText("返回游戏");
		backButton.setTextSize(18);
		backButton.setHeight(height);

		toolBarLayout.addView(backButton, lp);

		String action = "backGame"; // 按钮的样式
		// action is fixed to backGame here, so the listener that finishes the activity is always
		// attached.
		if ("backGame".equals(action)) {
			backButton.setOnClickListener(new BackClickListener(this));
		}

		this.backLayout = toolBarLayout;

		// Applies backGameShow at once, so the button starts hidden unless the intent asked for
		// it.
		updateBackButton();
		return backLayout;
	}

	private void updateBackButton() {
		// If backButton has not been created yet, the resulting exception is caught and logged
		// instead of thrown.
		try {
			if (this.backGameShow) {
				backButton.setVisibility(View.VISIBLE);
			} else {
				backButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.warnWithException("SdkWebActivity", "setUIConfig", "setUIConfig出现异常", e);
		}
	}

	@Override
	public final synchronized void onPageUpdated() {
		// disableLoading is posted to the UI thread only when a loading view exists and isLoading
		// is false; synchronized keeps two callers from checking these fields at once.
		if (loadingView == null) {
			return;
		}

		if (isLoading) {
			return;
		}

		this.runOnUiThread(new SdkWebActivityFinisher(this, this));
	}
}
