/*
 * Handles the system download-complete broadcast for one AppDownloader. It ignores ids other than
 * the one that downloader enqueued and looks up the local file of a successful download. That file
 * is then passed to installApk.
 */
package cn.fendedex.sdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;

final class DownloadCompleteReceiver extends BroadcastReceiver{
	final AppDownloader downloader;

	DownloadCompleteReceiver(AppDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
			//根据返回的下载id获取下载的文件信息
			long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			String localUri = "";
			// This comparison drops other downloads, since the registration accepts every
			// completion broadcast.
			if(downId == downloader.downloadId){
				//第一步，创建下载查询
				DownloadManager.Query query = new DownloadManager.Query();
				//第二步，只查询本次下载且已成功的任务
				query.setFilterById(downloader.downloadId);
				// With the status filter a failed download gives an empty cursor, localUri stays
				// "", and installApk returns early because File("") does not exist.
				query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
				//第三步，下载查询
				Cursor cursor = downloader.downloadManager.query(query);
				if(cursor.moveToFirst()){
					localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				}
				cursor.close();
				//获得下载地址
				String path = localUri.replace("file://", "");
				//第四步，根据文件的下载地址安装
				File file = new File(path);
				//安装应用程序
				downloader.installApk(file);
			}
		}
	}
}
