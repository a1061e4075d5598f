/*
 * Logs the progress of the update-package download from the codes posted to the main-thread
 * handler. It never consumes a message.
 */
package cn.fendedex.sdk.service;

import android.os.Handler;
import android.os.Message;

import cn.fendedex.sdk.log.Logger;

final class DownloadMessageCallback implements Handler.Callback {
	final DownloadService service;

	DownloadMessageCallback(DownloadService service) {
		this.service = service;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Any code other than 0, 2 or 3 is logged as a download error. Code 2 is ignored on
		// purpose.
		default:
			Logger.info(DownloadService.TAG, "updatePackageDown", "更新包下载－下载出错");
			break;
		case 3:
			Logger.info(DownloadService.TAG, "updatePackageDown", "更新包下载－下载成功");
			break;
		case 2:
			break;
		case 0:
			Logger.info(DownloadService.TAG, "updatePackageDown", "更新包下载－下载开始，下载文件大小＝" + msg.obj);
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
}
