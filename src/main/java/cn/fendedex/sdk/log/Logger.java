/*
 * Filters messages by a static minimum level, then sends each message that passes both to Logcat
 * and, through LogFileWriter, to a file. The public methods check the level and hand off to log.
 * log appends any exception's stack trace, joins tag, method and message with backticks, and picks
 * the Logcat priority and the file type.
 */
package cn.fendedex.sdk.log;

import android.util.Log;

import cn.fendedex.sdk.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 静态日志工具类，输出到Logcat并写入日志文件。
 */
public class Logger {

	private static final String TAG = Logger.class.getSimpleName();
	/**
	 * Defaults to DEBUG, so every message is logged until setLevel changes it.
	 */
	private static LogLevel level = LogLevel.DEBUG;

	/**
	 * A value that matches no LogLevel is ignored and the current level stays.
	 */
	public static void setLevel(int value) {

		for (LogLevel temp : LogLevel.values()) {
			if (temp.getValue() == value) {
				level = temp;
				break;
			}
		}
	}

	public static void debug(String tag, String method, String msg) {

		// The message passes only when the configured level's value does not exceed DEBUG's value;
		// the other methods compare against their own level the same way.
		if (level.getValue() <= LogLevel.DEBUG.getValue()) {

			log(LogLevel.DEBUG, tag, method, msg, null);
		}
	}

	public static void info(String tag, String method, String msg) {

		if (level.getValue() <= LogLevel.INFO.getValue()) {
			log(LogLevel.INFO, tag, method, msg, null);
		}
	}
	public static void warn(String tag, String method, String msg) {
		warnWithException(tag, method, msg, null);
	}
	public static void warnWithException(String tag, String method, String msg, Exception ex) {
		
		if (level.getValue() > LogLevel.WARN.getValue()) {
			return;
		}
		log(LogLevel.WARN, tag, method, msg, ex);
	}

	public static void error(String tag, String method, String msg) {
		errorWithException(tag, method, msg, null);
	}

	public static void errorWithException(String tag, String method, String msg, Exception ex) {
		
		if (level.getValue() > LogLevel.ERROR.getValue()) {
			return;
		}
		log(LogLevel.ERROR, tag, method, msg, ex);
	}

	private static void log(LogLevel logLevel, String tag, String method, String msg, Exception ex) {
		
		if (ex != null) {
			if (!StringUtils.isNullOrBlank(msg)) {
				// The trace goes on a new line after a non-blank message, or replaces a blank one.
				msg += "\n" + stackTraceToString(ex);
			} else {
				msg = stackTraceToString(ex);
			}
		}
		if (tag == null) {
			tag = "";
		}
		if (method == null) {
			method = "";
		}
		System.out.println("msg === " + msg);
		// For example, tag "Pay", method "create" and msg "ok" give "Pay`create`ok"; a null tag or
		// method becomes an empty field.
		String result = String.format("%s`%s`%s", tag, method, msg);
		if (logLevel == LogLevel.DEBUG) {
			// Logcat always gets this class's own TAG; the caller's tag is carried inside the
			// text.
			Log.d(TAG, result);
		} else if (logLevel == LogLevel.INFO) {
			Log.i(TAG, result);
		} else if (logLevel == LogLevel.WARN) {
			Log.w(TAG, result);
		} else if (logLevel == LogLevel.ERROR) {
			Log.e(TAG, result);
		} else if (logLevel == LogLevel.FATAL) {
			Log.e(TAG, result);
		}
		// DEBUG goes to debug files, any level whose value is below ERROR's goes to system files,
		// and everything else goes to error files.
		if (logLevel.getValue() == LogLevel.DEBUG.getValue()) {
			LogFileWriter.write(result, LogType.DEBUG);
		} else if (logLevel.getValue()<LogLevel.ERROR.getValue()) {
			LogFileWriter.write(result, LogType.SYSTEM);
		} else {
			LogFileWriter.write(result,LogType.ERROR);
		}
	}

	/**
	 * 把异常的调用栈信息打印成字符串。
	 */
	private static String stackTraceToString(Exception ex) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ex.printStackTrace(new PrintStream(out));
		return out.toString();
	}

}
