/*
 * Holds the shared state for log uploads and the file helpers that LogUploadTask uses.
 * startLogUpload starts one task thread only when SdkPrefs allows uploading, no pass is running
 * and at least one type flag is set. The uploading flag it sets is cleared by the task at the end
 * of its pass. collectLogFiles picks files up to a size cap, readLogs joins and compresses their
 * text, and deleteLogFiles removes them.
 */
package cn.fendedex.sdk.bootstrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import cn.fendedex.sdk.log.LogFileWriter;
import cn.fendedex.sdk.log.LogType;
import cn.fendedex.sdk.log.Logger;
import cn.fendedex.sdk.util.IoUtils;
import cn.fendedex.sdk.util.SdkPrefs;
import cn.fendedex.sdk.util.ZipUtil;

public class LogUploader
{
    final static String TAG = LogUploader.class.getSimpleName();
    
    // 每次上传日志文件的总大小上限（KB）
    private static int maxSizeKb = SdkPrefs.getLogSize();
    private static Thread uploadThread = null;
    static boolean uploading = false;
    
    /**
     * Bit 0x1 enables error logs and bit 0x2 statistics logs; isErrorLogEnabled and
     * isStatLogEnabled test these bits.
     */
    private static int logFlags = 0; // 日志类型标志位，0：关闭所有日志，1：错误日志开关，2：正常统计日志开关
    
    /**
     * 启动日志上传线程
     */
    public static void startLogUpload()
    {
        if (SdkPrefs.isLogUpload() && !uploading && logFlags > 0)
        {
            uploading = true;
            uploadThread = new Thread(new LogUploadTask());
            uploadThread.start();
        }
    }
    
    public static boolean isErrorLogEnabled()
    {
        if ((logFlags & 0x1) != 0)
        {
            return true;
        }
        return false;
    }
    
    public static boolean isStatLogEnabled()
    {
        if ((logFlags & 0x2) != 0)
        {
            return true;
        }
        return false;
    }
    
    public static void enableErrorLog()
    {
        // Assigns all the flags instead of adding a bit, so after this call only error logs are
        // enabled.
        logFlags = 0x1;
    }
    
    static List<File> collectLogFiles(File[] files, LogType logType)
    {
        long sizeLimitInBytes = maxSizeKb * 1024;
        long accSize = 0;
        List<File> selectedFiles = new ArrayList<File>();
        String toIgnore = LogFileWriter.getFileName(logType);
        // A file is added before the cap is checked, so the last file can push the selection past
        // the cap. For example, with a 100 KB cap, files of 60 KB and 70 KB are both taken.
        for (int i = 0; i < files.length; i++)
        {
            File f = files[i];
            if (f.isFile() && !toIgnore.equals(f.getName()))
            {
                selectedFiles.add(f);
                accSize += f.length();
            }
            if (accSize >= sizeLimitInBytes)
            {
                break;
            }
        }
        return selectedFiles;
    }
    
    static String readLogs(List<File> files)
    {
        if (files.size() == 0)
        {
            return "";
        }
        
        // 读取日志文件内容
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < files.size(); i++)
        {
            File f = files.get(i);
            
            BufferedReader reader = null;
            try
            {
                // 尝试读取文件
                reader = new BufferedReader(new FileReader(f), 1024);
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    // Every line is re-ended with CRLF, so line endings are uniform before
                    // compression.
                    sb.append(line).append("\r\n");
                }
            }
            catch(Exception ex)
            {
                System.err.println("read log file exception:" + ex.getMessage());
                ex.printStackTrace();
            }
            finally
            {
                IoUtils.closeQuietly(reader);
            }
        }
        return ZipUtil.compress(sb.toString());
    }
    
    static void deleteLogFiles(List<File> files)
    {
        if (files.size() == 0)
        {
            return;
        }
        
        // 删除这些日志文件
        for (int i = 0; i < files.size(); i++)
        {
            File f = files.get(i);
            Logger.debug(TAG, "deleteUploadedLogFile", 
                    "delete log file:" + f.getName());
            f.delete();
        }
    }
}
