/*
 * Downloads one resource file, named by the intent's resourceFileName extra, from the update
 * server into the SDK resource directory. It runs on the IntentService worker thread. The request
 * is an "update.down" RequestParams that carries the file name; it is encoded as UTF-8 and passed
 * through PacketCodec before it goes to HttpDownloader. Download progress is posted to a
 * main-looper Handler, where DownloadMessageCallback logs it. On success, SdkDatabase records the
 * file with the latest resource version and the current time.
 */
package cn.fendedex.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.fendedex.sdk.codec.PacketCodec;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.entity.request.FileParams;
import cn.fendedex.sdk.entity.vo.TimedLabel;
import cn.fendedex.sdk.http.RequestParams;
import cn.fendedex.sdk.storage.SdkDatabase;
import cn.fendedex.sdk.util.SdkPrefs;
import cn.fendedex.sdk.util.StringUtils;
import cn.fendedex.sdk.util.net.HttpDownloader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DownloadService extends IntentService {
    public static final String TAG = DownloadService.class.getSimpleName();

    /**
     * Bound to the main looper, so download callbacks are handled on the UI thread rather than on
     * this worker thread.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new DownloadMessageCallback(this));

    public DownloadService() {
        super("cn.fendedex.sdk.service.DOWNLOAD_SERVICE");
    }

    @Override
	protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String file = intent.getStringExtra("resourceFileName");
        if (StringUtils.isBlank(file)) {
            return;
        }
        FileParams filePb = new FileParams(file);
        RequestParams sdkPb = new RequestParams("update.down");
        sdkPb.setData(filePb);

        HttpDownloader downloader = new HttpDownloader();
        String localResourceDir = SdkHelper.getResourceDir();
        File resourceDir = new File(localResourceDir);
        if (!resourceDir.exists()) resourceDir.mkdirs();
        String resourceFileName = filePb.getFile();
        // Rejects names that resolve outside the resource directory, such as "../x", before any
        // request is built or sent.
        if (!isInsideDir(resourceDir, resourceFileName)) {
            return;
        }

        byte[] formdata = null;
        try {
            formdata = PacketCodec.encode(sdkPb.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // The returned flag alone decides whether the resource record is saved. A failed download
        // leaves the database unchanged.
        boolean success = downloader.download(SdkPrefs.getUpdateServer(), formdata, handler, resourceDir.getAbsolutePath(), resourceFileName);

        if (success) {
            TimedLabel resource = new TimedLabel();
            resource.setVersion(GlobalState.latestResourceVersion);
            resource.setFileName(resourceFileName);
            resource.setTimestamp(System.currentTimeMillis());
            SdkDatabase.saveSdkResource(resource);
        }
    }

    /**
     * Canonicalizes both paths, which resolves ".." segments and symbolic links. The target must
     * then start with the base plus a separator. Example: base /data/res and name "../x" give
     * /data/x, which is rejected. The separator also rejects a sibling such as /data/res2, and a
     * name like "." that resolves to the directory itself. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
