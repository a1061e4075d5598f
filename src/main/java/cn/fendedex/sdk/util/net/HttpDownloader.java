/*
 * Downloads an HTTP POST response body into a file and reports progress through an Android
 * Handler. It reuses HttpSender's client factory, context and statusCode: it checks connectivity,
 * posts the data, prepares the directory, then streams the body in 1024-byte reads. Messages are 0
 * with the content length before reading, 2 with the running total after each read, 3 on success,
 * and 1, 4, 6 or 7 on the failures below. The result is true only when the bytes received equal
 * the declared length.
 */
package cn.fendedex.sdk.util.net;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import cn.fendedex.sdk.codec.PacketCodec;
import cn.fendedex.sdk.log.Logger;
import cn.fendedex.sdk.util.IoUtils;

/**
 * 文件下载器,是 {@link HttpSender} 的子类.
 */
public final class HttpDownloader extends HttpSender {

    /**
     * @param urlAddr 下载地址
     * @param sendData 待发送的数据
     * @param downHandler 下载Handler
     */
    private boolean startDownload(String urlAddr, byte[] sendData, Handler downHandler,
        String savePath, String fileName) {
        DefaultHttpClient client = null;
        FileOutputStream fos = null;
        InputStream is;
        String str = "";
        // Null is sent as an empty body, so the POST still carries an entity.
        if (sendData == null) {
            sendData = new byte[0];
        }

        long revSize = 0;
        long fileSize;

        // Without a connection the method returns with statusCode -1 and sends no Handler message.
        if (!ApnUtil.isNetworkConnected(this.context)) {
            statusCode = -1;
            return false;
        }

        try {
            client = createHttpClient(context, userAgent);

            HttpPost httpPost = new HttpPost(urlAddr);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            str += "Http Request Post UrlAddr:" + urlAddr + "\n";

            ByteArrayEntity entity = new ByteArrayEntity(sendData);
            httpPost.setEntity(entity);

            HttpResponse response = client.execute(httpPost);
            // The status code is stored but not checked, so any response with a positive length is
            // written to the file.
            statusCode = response.getStatusLine().getStatusCode();

            HttpEntity resEntity = response.getEntity();
            fileSize = resEntity.getContentLength();
            // An unknown Content-Length comes back negative, so such responses end with message 4
            // and false.
            if (fileSize <= 0) {
                Logger.error("HttpDownload", "privateStartDownload",
                    "download logger error, fileSize is:" + fileSize);
                downHandler.sendMessage(Message.obtain(downHandler, 4, 0));
                return false;
            }
            try {
                // 判断保存路径是否为目录，如果不是则创建目录
                File cf = new File(savePath);
                // A missing directory is created with its parents; a plain file at that path is
                // deleted and replaced by a directory.
                if (!cf.exists()) {
                    cf.mkdirs();
                } else {
                    if (!cf.isDirectory()) {
                        cf.delete();
                        cf.mkdir();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                downHandler.sendMessage(Message.obtain(downHandler, 7, 0));
                return false;
            }

            File file = new File(savePath + File.separator + fileName);
            // A directory at the target path is replaced by an empty file; an existing file is
            // truncated by the FileOutputStream.
            if (file.exists() && file.isDirectory()) {
                file.delete();
                file.createNewFile();
            }
            fos = new FileOutputStream(file);

            is = resEntity.getContent();
            // 用流每次读取的数据包来创建 byte数组.count保存数据块数目,判断是否为m1加密
            if (is == null) {
                Logger.error("HttpDownload", "privateStartDownload",
                    "download logger error, getInputStream is null.");
                downHandler.sendMessage(Message.obtain(downHandler, 6, 0));
                return false;
            }
            byte[] fromSocket = new byte[1024];
            int ch = 0;
            int count = 0;

            downHandler.sendMessage(Message.obtain(downHandler, 0, fileSize));

            while (true) {
                ch = is.read(fromSocket);
                // 首包判断是否为m1加密
                if (count == 0 && PacketCodec.isEncoded(fromSocket)) {
                    Logger.debug("HttpDownload", "startDownload", "文件下载是m1加密，不予解决");
                    fos.close();
                    is.close();
                    return false;
                }
                count++;

                if (ch >= 0) {
                    fos.write(fromSocket, 0, ch);
                    revSize += ch;
                    downHandler.sendMessage(Message.obtain(downHandler, 2, revSize));
                } else {
                    fos.close();
                    is.close();
                    Logger.debug("HttpDownload", "privateStartDownload", "revSize:" + revSize
                        + ", fileSize:" + fileSize);
                    // Example: with a Content-Length of 5000, reads must add up to exactly 5000;
                    // receiving 4990 sends message 1 and returns false.
                    if (revSize == fileSize) {
                        downHandler.sendMessage(Message.obtain(downHandler, 3, 0));
                    } else {
                        Logger.error("HttpDownload", "privateStartDownload",
                            "download logger failed. because revFileSize != fileSize!");
                        downHandler.sendMessage(Message.obtain(downHandler, 1, 0));
                        return false;
                    }
                    return true;
                }
            }

        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            statusCode = -3;
            str += e.toString().split("\n|\r")[0];
            Logger.error("HttpDownload", "privateStartDownload", str);
        } catch (Exception e) {
            // Any other failure, including file errors, sets -2 and sends message 4; the log keeps
            // only the first line of the exception text.
            statusCode = -2;
            downHandler.sendMessage(Message.obtain(downHandler, 4, 0));
            str = "install" + str + e.toString().split("\n|\r")[0];
            Logger.error("HttpDownload", "privateStartDownload", str);
        } finally {
            // Runs on every exit, closing the file again after the normal paths and shutting down
            // the client's connections.
            IoUtils.closeQuietly(fos);
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        return false;
    }

    /**
     * 下载.
     * 
     * @param urlAddr 下载地址
     * @param sendData 待发送的数据
     * @param downHandler 下载Handler
     */
    public final boolean download(String urlAddr, byte[] sendData, Handler downHandler,
        String packagePath, String filename) {
        // Blocks until the transfer ends or fails.
        return startDownload(urlAddr, sendData, downHandler, packagePath, filename);
    }
}
