/*
 * Downloads an APK through the system DownloadManager and hands the finished file to the package
 * installer; separately, it reads a one-line file from external storage and writes a
 * Base64-encoded JSON login snapshot. startDownload stores the URL and posts message 1000 to this
 * Handler, so the enqueue in handleMessage runs on the Looper the instance was built on. The
 * constructor registers a DownloadCompleteReceiver, which reads downloadManager and downloadId
 * from this object and calls installApk. Those fields must therefore be set by handleMessage
 * before a completion broadcast can match. The two static file helpers share no state with the
 * download path.
 */
package cn.fendedex.sdk.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.entity.vo.GameInfo;
import cn.fendedex.sdk.storage.SdkDatabase;

//下载应用程序 和接受广播以安装
public class AppDownloader extends Handler{
	private static final String TAG = AppDownloader.class.getSimpleName();
	
	private Context context;
    private String downloadUrl;
    private String fileName;
    /**
     * Package-private because DownloadCompleteReceiver reads downloadManager and downloadId
     * directly; they stay null and 0 until the first message 1000 is handled.
     */
    DownloadManager downloadManager;
    DownloadCompleteReceiver downloadReceiver;
    long downloadId;
    
    public AppDownloader(Context context){
    	this.context = context;
    		//registerReceiver（BroadcastReceiver，IntentFilter）规定注册receiver用于接收广播
    		downloadReceiver = new DownloadCompleteReceiver(this);
			// Registered once per instance for every download-complete broadcast on the device, so
			// the receiver has to filter by downloadId itself.
			context.registerReceiver(downloadReceiver,  new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    		
    }
    
    @Override
	public void handleMessage(Message msg) {
		switch (msg.what){
			default:
				break;
			// Only what 1000 is acted on, and startDownload is its sender.
			case 1000:
				//第一步，创建 DownloadManager
		    	downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		    	//第二步，申请下载
		    	DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		    	//第三步，保存到外部sdcard的公共目录
		    	fileName=downloadUrl.substring(downloadUrl.lastIndexOf("/"));
		    	request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);
		    	//第四步，执行下载返回下载的id，利用该id进行下载查询
		    	 downloadId= downloadManager.enqueue(request);
		    	 Toast.makeText(context, "开始下载示例助手app", Toast.LENGTH_SHORT).show();
		    	break;
		}
	}
	
	
	/**
	 * Returns the first line of szsdk.txt in the external storage root, or null when the file is
	 * absent or empty. The file is deleted afterwards even if reading threw, so each value can be
	 * read only once.
	 */
	public static  String readSzsdkFile(){
		//外部存储目录
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/szsdk.txt";
		File file = new File(filePath);
		if(file.exists()==false){
			return null;
		}
		
		BufferedReader in = null;
		String line = null;
		
		try {
			in = new BufferedReader(new FileReader(file));
			line = in.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		file.delete();
		return line;
	}
	
	
	
	/**
	 * 保存文件记录登录状态
	 */
    public static void savePreparedInfo(){

		// A JSONException skips the remaining puts, but whatever was already added is still
		// encoded and written.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", GlobalState.userName);
			jsonObject.put("token", GlobalState.sid);
			jsonObject.put("gameId", GlobalState.gameParams.getGameId());
			jsonObject.put("gameName",  GlobalState.gameName);
			jsonObject.put("channelId", GlobalState.channelId);
			jsonObject.put("packageName", PackageUtil.getPackageName(GlobalState.context));

			// type is added only when SdkDatabase has a GameInfo for the current game id.
			GameInfo sdkGameInfoVo = SdkDatabase.getSdkMsg(GlobalState.gameParams.getGameId());
			if (sdkGameInfoVo!=null) {
				jsonObject.put("type", sdkGameInfoVo.getType());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String jsonStr = jsonObject.toString();
		String base64JsonStr = null;
		try {
			base64JsonStr = Base64Util.encode(jsonStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String tmpDirPath = SdkHelper.getTmpDir();
		File tmpDir = new File(tmpDirPath);
		
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		//文件存储路径
		File file = new File(SdkHelper.getTmpDir()+"/prepared.json");
		// Any previous prepared.json is removed before the empty check, so an empty encoding
		// leaves no file rather than a stale one.
		if(file.exists()){
			file.delete();
		}
		if(base64JsonStr==null || "".equals(base64JsonStr.trim())){
			return;
		}
		FileWriter fw = null;
		try {
			fw = new FileWriter(file);
			fw.write(base64JsonStr);
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fw!=null){
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
		}
    }
    

	
	
	/**
	 * Null or blank URLs are ignored; otherwise the enqueue is deferred to handleMessage through
	 * this Handler's queue.
	 */
	public final void startDownload(String url){
		 if(url==null || "".equals(url.trim())){
	            return;
	        }
		 downloadUrl = url;
		 sendEmptyMessage(1000);
	}
	
	//安装文件
	protected final void installApk(File file) {
		if(!file.exists()){
			return;
		}
		// 如果是.apk文件，则安装
		if(file.toString().endsWith(".apk")){
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that is
			// not an Activity, which the stored context may be.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

}
