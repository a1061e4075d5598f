/*
 * Four log file types, each with its own directory.
 */
package cn.fendedex.sdk.log;

/**
 * 日志文件的类型，每种类型一个目录
 */
public enum LogType {
	DEBUG, SYSTEM, ERROR, STAT
}
