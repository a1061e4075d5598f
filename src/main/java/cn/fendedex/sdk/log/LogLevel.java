/*
 * Five levels in rising order; getValue is the ordinal, DEBUG 0 through FATAL 4.
 */
package cn.fendedex.sdk.log;

/**
 * 日志级别，数值即序号（SdkPrefs 保存的也是序号）
 */
public enum LogLevel {
	DEBUG, INFO, WARN, ERROR, FATAL;

	public int getValue() {
		return ordinal();
	}
}
