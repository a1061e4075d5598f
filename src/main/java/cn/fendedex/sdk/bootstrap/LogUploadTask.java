/*
 * Uploads pending log files in one pass, on the thread that LogUploader.startLogUpload creates. It
 * handles error logs and then statistics logs, each only when its flag is set in LogUploader. For
 * each type it selects files from that type's directory with collectLogFiles, joins and compresses
 * them with readLogs, sends the result through SdkApi.sdkLog and deletes the files. At the end it
 * clears LogUploader.uploading so that the next startLogUpload call can launch another pass.
 */
package cn.fendedex.sdk.bootstrap;

import java.io.File;
import java.util.List;

import cn.fendedex.sdk.entity.request.LogParams;
import cn.fendedex.sdk.http.SdkApi;
import cn.fendedex.sdk.http.SdkResponse;
import cn.fendedex.sdk.log.LogFileWriter;
import cn.fendedex.sdk.log.LogType;
import cn.fendedex.sdk.log.Logger;

final class LogUploadTask implements Runnable
{
    // 同步执行上传
    @Override
    public final synchronized void run()
    {
        // 处理错误日志
        if (LogUploader.isErrorLogEnabled())
        {
            LogType logType = LogType.ERROR;
            Logger.info(LogUploader.TAG, "uploadLogs", "扫描需要上传的日志，日志类型为:" + logType.ordinal());
            int logTypeCode = 0;
            // The type code sent to the server is 1 for errors and 2 for statistics; any other
            // type would send 0.
            switch (logType)
            {
                case ERROR:
                    logTypeCode = 1;
                    break;
                case STAT:
                    logTypeCode = 2;
                    break;
                default:
                    logTypeCode = 0;
                    break;
            }
            String fileDir = LogFileWriter.getDirectory(logType);
            if (fileDir != null)
            {
                File logDir = new File(fileDir);
                // listFiles needs an existing directory, so the directory is created first when it
                // is absent.
                if (!logDir.exists())
                {
                    logDir.mkdirs(); // 创建目录才能获取文件信息
                }
                // collectLogFiles leaves out the file named by LogFileWriter.getFileName for this
                // type and stops adding files once the size cap is reached.
                List<File> files = LogUploader.collectLogFiles(logDir.listFiles(), logType);
                String log = LogUploader.readLogs(files);
                if (log != null && log.length() > 0)
                {
                    Logger.debug(LogUploader.TAG, "uploadLogs", "upload log " + logType.ordinal() + " content:" + log);
                    SdkResponse response = new SdkApi().sdkLog(new LogParams(log, logTypeCode));
                    // A failed upload keeps the files on disk, so the next pass picks them up
                    // again.
                    if (response.isSuccess())
                    {
                        Logger.info(LogUploader.TAG, "uploadLogs", "日志上传完毕，删除本地日志文件");
                        LogUploader.deleteLogFiles(files);
                    }
                }
                else
                {
                    // When readLogs yields null or an empty string, the selected files are deleted
                    // without any upload. With an empty selection the delete does nothing.
                    Logger.info(LogUploader.TAG, "uploadLogs", "没有符合上传条件的日志（或日志文件为空），删除本地日志文件");
                    LogUploader.deleteLogFiles(files);
                }
            }
        }
        
        // 处理统计日志
        if (LogUploader.isStatLogEnabled())
        {
            // Follows the same steps as the error block, using the statistics directory and type
            // code 2.
            LogType logType = LogType.STAT;
            Logger.info(LogUploader.TAG, "uploadLogs", "扫描需要上传的日志，日志类型为:" + logType.ordinal());
            int logTypeCode = 0;
            switch (logType)
            {
                case ERROR:
                    logTypeCode = 1;
                    break;
                case STAT:
                    logTypeCode = 2;
                    break;
                default:
                    logTypeCode = 0;
                    break;
            }
            String fileDir = LogFileWriter.getDirectory(logType);
            if (fileDir != null)
            {
                File logDir = new File(fileDir);
                if (!logDir.exists())
                {
                    logDir.mkdirs(); // 创建目录才能获取文件信息
                }
                List<File> files = LogUploader.collectLogFiles(logDir.listFiles(), logType);
                String log = LogUploader.readLogs(files);
                if (log != null && log.length() > 0)
                {
                    Logger.debug(LogUploader.TAG, "uploadLogs", "upload log " + logType.ordinal() + " content:" + log);
                    SdkResponse response = new SdkApi().sdkLog(new LogParams(log, logTypeCode));
                    if (response.isSuccess())
                    {
                        Logger.info(LogUploader.TAG, "uploadLogs", "日志上传完毕，删除本地日志文件");
                        LogUploader.deleteLogFiles(files);
                    }
                }
                else
                {
                    Logger.info(LogUploader.TAG, "uploadLogs", "没有符合上传条件的日志（或日志文件为空），删除本地日志文件");
                    LogUploader.deleteLogFiles(files);
                }
            }
        }
        
        // 标记为当前日志已处理完毕
        LogUploader.uploading = false;
    }
}
