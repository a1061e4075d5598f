/*
 * Appends timestamped lines to log files on external storage, with one subfolder per LogType and
 * one file per hour, or per minute for ERROR and STAT. Logger calls write for every message it
 * emits. write is synchronized, so calls from different threads append whole lines one after
 * another.
 */
package cn.fendedex.sdk.log;

import android.os.Environment;

import cn.fendedex.sdk.util.IoUtils;
import cn.fendedex.sdk.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class LogFileWriter {
	private static final String logDir;
	
	static {
		// Resolved once when the class loads and the folder is created right away; write also
		// recreates the type subfolder if it is missing.
		logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FendedexSDK/log";
		File tarDir = new File(logDir);
		if(!tarDir.exists() ) {
			tarDir.mkdirs();
		}
	}
	
	public static synchronized void write(final String msg, final LogType type)
	{
		StringBuffer strWriter = new StringBuffer();
		RandomAccessFile raf = null;
		try{
			String fileName;
			File dir = new File(getDirectory(type));
			if(!dir.exists()){
				dir.mkdirs();
			}
	
			fileName = getFileName(type);
			// Mode rw creates the file if it is absent, and seeking to its length before writing
			// makes every call an append.
			raf = new RandomAccessFile(dir + "/" + fileName, "rw");
			// Each line is the timestamp, a backtick, the message and CRLF.
			strWriter.append(StringUtils.formatNow("yyyy-MM-dd kk:mm:ss.fff")).append("`");			
			
			strWriter.append(msg).append("\r\n");
			raf.seek(raf.length());
			raf.write(strWriter.toString().getBytes());
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			IoUtils.close(raf);
		}
	}
	
	/**
	 * Any type not listed here gets null.
	 */
	public static String getDirectory(final LogType type){
		if(type == LogType.DEBUG) {
			return logDir + "/debug";
		} else if(type == LogType.SYSTEM){
			return logDir + "/system";
		} else if(type == LogType.ERROR){
			return logDir + "/error";
		} else if(type == LogType.STAT) {
			return logDir +"/stat";
		} else {
			return null;
		}
	}
	
	public static String getFileName(final LogType type){
		// kk counts hours 1 to 24. At 14:05 a DEBUG file is named debug_<yyyyMMdd>14.log and an
		// ERROR file is named error_<yyyyMMdd>1405.log, so error and stat files roll over every
		// minute.
		String currentTime = StringUtils.formatNow("yyyyMMddkk");
		if(type == LogType.ERROR || type == LogType.STAT){
			currentTime = StringUtils.formatNow("yyyyMMddkkmm");
		}
		switch(type){
			case DEBUG: return "debug_" + currentTime+ ".log"; 
			case SYSTEM: return "system_" + currentTime + ".log";
			case ERROR: return "error_" + currentTime + ".log";
			case STAT: return "stat_" + currentTime + ".log";
			default: return "unknown_" + currentTime + ".log";
		}
	}
}
