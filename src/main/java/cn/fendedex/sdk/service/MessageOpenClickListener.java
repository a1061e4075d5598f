/*
 * Handles taps on the floating message text. When the service's openType is 1, it opens the URL in
 * the full-page web activity. Otherwise it launches the assistant app if it is installed, or
 * starts downloading it. In every case the message window is removed afterwards.
 */
package cn.fendedex.sdk.service;

import android.view.View;

import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.ui.WebLauncher;
import cn.fendedex.sdk.util.AppDownloader;
import cn.fendedex.sdk.util.PackageUtil;
import cn.fendedex.sdk.util.SdkPrefs;

final class MessageOpenClickListener implements View.OnClickListener {
	final ShowMsgService service;
	private final String url;

	MessageOpenClickListener(ShowMsgService service, String url) {
		this.service = service;
		this.url = url;
	}

	@Override
	public final void onClick(View view) {
		if (service.openType == 1) {
			WebLauncher.openFullPage(url);
		} else {
			if (PackageUtil.isAppInstalled(GlobalState.context, GlobalState.assistantPackage)) {
				PackageUtil.launchAssistant(GlobalState.context);
			} else {
				AppDownloader downloader = new AppDownloader(GlobalState.context);
				AppDownloader.savePreparedInfo();
				downloader.startDownload(SdkPrefs.getAppDownloadUrl());
			}
		}
		service.removeMessageView();
	}
}
