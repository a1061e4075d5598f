/*
 * Shows a web page in a transparent, title-less activity and makes sure the local HTML template
 * exists before loading it. handleIntent, called from onCreate and onNewIntent, reads the extras,
 * then either unpacks a template zip into GlobalState.htmlDir or replaces an existing template
 * with a newer downloaded package, recording the version in SdkPrefs; only afterwards does it
 * build and load the page for work type 2. unzipTemplate streams zip entries to disk and
 * closeQuietly releases the streams. The back key reports a cancelled login, and page callbacks
 * toggle the back button and run pendingTasks.
 */
package cn.fendedex.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.fendedex.sdk.SDKOrientation;
import cn.fendedex.sdk.SDKStatusCode;
import cn.fendedex.sdk.bridge.WebBridge;
import cn.fendedex.sdk.config.ActivityStack;
import cn.fendedex.sdk.config.CallbackDispatcher;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.vo.TimedLabel;
import cn.fendedex.sdk.log.Logger;
import cn.fendedex.sdk.storage.SdkDatabase;
import cn.fendedex.sdk.ui.StateButton;
import cn.fendedex.sdk.ui.WebLauncher;
import cn.fendedex.sdk.util.FileUtil;
import cn.fendedex.sdk.util.SdkPrefs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SdkWebActivityTranslucent extends WebBridge {

	private int workType; // 界面的任务类型
	private String entryKey; // 关闭界面时清空,见finish()
	private String uiHash;// url地址的#串
	private String getParams; // get参数
	private TextView titleView = null; // 标题
	private View backLayout = null; // 返回游戏按钮所在的布局
	private StateButton backButton = null; // 返回游戏
	private boolean backGameShow = false; // 是否显示返回游戏按钮
	private StateButton loadingView;
	private boolean isLoading = false;
	private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);

		if (savedInstanceState != null) {
			GlobalState.restoreFromBundle(savedInstanceState);
		}

		if (GlobalState.orientation.ordinal() == SDKOrientation.LANDSCAPE.ordinal()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		GlobalState.context = getApplicationContext();

		ActivityStack.push(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}

		this.uiHash = bundle.getString("uiHash");

		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			this.entryKey = null;
			return;
		}

		// Raised for every intent with extras and lowered only in finish().
		GlobalState.payProcessing = true;
		this.workType = bundle.getInt("activity_work_type");

		this.entryKey = bundle.getString("h5EntryKey");
		this.uiHash = bundle.getString("uiHash");
		this.getParams = bundle.getString("uiGetParams");
		this.backGameShow = bundle.getBoolean("backGameShow");
		// user.html marks an extracted template. When it is missing, the downloaded package named
		// in the database is used if its file name is non-empty and the file exists; otherwise the
		// bundled asset is used.
		if (!FileUtil.fileExists(GlobalState.htmlDir + "/user.html")) { // 模板不存在则解压模板包
			try {
				TimedLabel res = SdkDatabase.getSdkResource(); // 获取最新资源包
				if (res != null && res.getFileName() != null && res.getFileName().length() > 0 && FileUtil.fileExists(GlobalState.resourceDir + "/" + res.getFileName())) { // 文件存在，则解压
					Logger.debug("SdkWebActivity", "compareTemplateVersionAndUnzipTemplateIfNecessary", "解压模板文件:" + GlobalState.resourceDir + "/" + res.getFileName());
					startSpinner("登录界面正在初始化,请稍等..");
					// 解压文件
					unzipTemplate(new FileInputStream(GlobalState.resourceDir + "/" + res.getFileName()), new File(GlobalState.htmlDir));
					// Records the package version so the upgrade branch compares against it on
					// later calls.
					SdkPrefs.setResourceVersion(res.getVersion()); // 设置版本
					stopSpinner();
				} else { // 文件不存在则用assets里的文件
					startSpinner("登录界面正在初始化,请稍等..");
					Logger.debug("SdkWebActivity", "compareTemplateVersionAndUnzipTemplateIfNecessary", "解压模板文件:assets/" + GlobalState.resourceZipName);
					unzipTemplate(getAssets().open(GlobalState.resourceZipName), new File(GlobalState.htmlDir));
					// Version 0 marks the bundled asset, so any stored package with version 1 or
					// higher triggers an upgrade on a later call once user.html exists.
					SdkPrefs.setResourceVersion(0); // 设置版本
					stopSpinner();
				}
			} catch (Exception e) {
				// Any failure, including a missing asset, is only logged; the spinner is stopped
				// and the page is still loaded below.
				Logger.errorWithException("SdkWebActivity", "onCreate", "解压模板文件异常", e);
				stopSpinner();
			}
		} else { // 模板已存在则检查是否需要升级
			// 比较本地记录的模板版本和最新资源包的版本
			try {
				// 当前本地版本号
				int localVersion = SdkPrefs.getResourceVersion();
				TimedLabel res = SdkDatabase.getSdkResource();
				if (res != null) { // 没获取到资源包则沿用以前的模板
					// 最新资源包版本号
					int onlineVersion = res.getVersion();
					// Only a strictly higher online version upgrades: local 3 with online 5 does,
					// local 5 with online 5 keeps the current template.
					if (localVersion < onlineVersion) {
						// 使用新版本模板包升级
						String fileName = res.getFileName();
						// SD卡上的缓存目录
						File sd = Environment.getExternalStorageDirectory();
						// The new template is first unpacked into FendedexSDK/tmp_template on
						// external storage.
						String path = sd.getAbsolutePath() + "/FendedexSDK/";
						File dir = new File(path);
						// 构建此目录下的临时模板文件
						File tmpTemplate = new File(dir, "tmp_template");
						// 把新版本文件解压到sd卡目录
						Logger.debug("SdkWebActivity", "compareTemplateVersionAndUnzipTemplateIfNecessary", "解压模板文件:" + GlobalState.resourceDir + "/" + fileName);
						startSpinner("登录界面正在初始化,请稍等..");
						// If this unpack throws, the catch below runs before the old template is
						// deleted, so the old directory stays in place.
						unzipTemplate(new FileInputStream(GlobalState.resourceDir + "/" + fileName), tmpTemplate);
						// 原模板目录
						File templatePath = new File(GlobalState.htmlDir);
						// 删除原来的模板目录
						FileUtil.deleteDir(GlobalState.htmlDir);
						// 重命名新模板目录名
						tmpTemplate.renameTo(templatePath);
						// 设置模板版本号
						SdkPrefs.setResourceVersion(onlineVersion);
						stopSpinner();
					}
				}
			} catch (IOException e) {
				// Only IOException is caught in this branch, while the extraction branch catches
				// any Exception.
				Logger.errorWithException("SdkWebActivity", "compareTemplateVersionAndUnzipTemplateIfNecessary", "升级html模板时出现异常", e);
				stopSpinner();
			}
		}

		// Reached after the template step on every path, so the page is requested only once
		// extraction or upgrade has finished or failed; the query and hash are appended as
		// "?a=1#!home" would be.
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
		}
	}

	/**
	 * 解压模板函数
	 */
	private static void unzipTemplate(final InputStream zis, final File dir) throws IOException {
		ZipInputStream zipInputStream = null;
		ZipEntry zipInputEntry = null;
		FileOutputStream output = null;

		try {
			// Entries are copied through a 4096-byte buffer, and dir is created first so entries
			// can be written under it.
			final byte[] data = new byte[4096];
			dir.mkdirs();
			zipInputStream = new ZipInputStream(zis);
			int read = 0;
			// get the zipped file list entry
			while ((zipInputEntry = zipInputStream.getNextEntry()) != null) {
				final String name = zipInputEntry.getName();
				// With dir /x/html, "css/a.css" resolves to /x/html/css/a.css and is kept, while
				// "../a" resolves to /x/a and is skipped; the added separator also rejects a
				// sibling such as /x/htmlold.
				final File target = new File(dir, name);
				// 跳过会解压到目标目录之外的条目
				if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					zipInputStream.closeEntry();
					continue;
				}
				if (!zipInputEntry.isDirectory()) {
					// A file entry overwrites any existing file at that path; directory entries
					// only create the directory.
					output = new FileOutputStream(target);
					while ((read = zipInputStream.read(data)) != -1) {
						output.write(data, 0, read);
					}
					output.close();
				} else {
					target.mkdirs();
				}
				zipInputStream.closeEntry();
			}
		} catch (IOException e) {
			// The exception is printed and rethrown, so callers still get the original IOException
			// after finally closes the streams.
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the ZipInputStream also closes the stream passed in; output is closed again
			// here for the case where a write threw before its own close.
			closeQuietly(zipInputStream);
			closeQuietly(output);
		}
	}
	
	/**
	 * Closes a possibly null stream, printing instead of throwing any IOException, so one failed
	 * close does not stop the next.
	 */
	private static void closeQuietly(Closeable closeable) {
	       try {
	           if (closeable != null) {
	               closeable.close();
	           }
	       } catch (IOException e) {
	           e.printStackTrace();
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
		// Only unregisters from ActivityStack; no destroy notification is sent and bridgeReady is
		// left as is.
		ActivityStack.pop(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports LOGIN_CANCEL and closes the page, then still passes the key on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CallbackDispatcher.notifyLogin(SDKStatusCode.LOGIN_CANCEL, "用户取消登录");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void finish() {
		super.finish();

		// Lowers the payment flag raised in handleIntent and drops the entry key.
		GlobalState.payProcessing = false;
		this.entryKey = null;
	}

	private static boolean isBlankUrl(String url) {
		// Null and any URL starting with about:blank, such as about:blank#x, count as blank.
		return url == null ? true : url.startsWith("about:blank");
	}

	@Override
	public final void onPageStarted(final String url) { 
		super.onPageStarted(url);
		if (SdkWebActivityTranslucent.isBlankUrl(url)) {
			return;
		}

		// Tasks run at each non-blank page start without being removed; the list is emptied only
		// after the run in onPageLoaded.
		for (final Runnable task : pendingTasks) {
			task.run();
		}
	}

	@Override
	public final void onPageLoaded(String url) {
		Logger.debug("SdkWebActivity", "onPageFinished", "url = " + url);
		
		// Blank pages leave the button state and pendingTasks untouched.
		if (isBlankUrl(url)) {
			return;
		}
		
		// Nothing is toggled while backLayout is null; otherwise the layout and button are shown
		// or hidden together from backGameShow.
		if (backLayout != null) {
			try {
				if(this.backGameShow) {
					backLayout.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.VISIBLE);
				}else{
					backLayout.setVisibility(View.GONE);
					backButton.setVisibility(View.GONE);
				}
				
			} catch (Exception e) {
				Logger.warnWithException("SdkWebActivity", "setUIConfig", "setUIConfig出现异常", e);
			}
		}
		
		for (final Runnable task : pendingTasks) {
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
		
		// The container has no fill of its own, leaving the translucent theme's see-through
		// background.
		contentLayout.setBackgroundColor(Color.TRANSPARENT);

		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		return contentLayout;
	}

	@Override
	public final synchronized void onPageUpdated() {
		// disableLoading is posted to the UI thread only when a loading view exists and isLoading
		// is false.
		if (loadingView == null) {
			return;
		}
		
		if (isLoading) {
			return;
		}

		this.runOnUiThread(new TranslucentActivityFinisher(this, this));
	}
}
