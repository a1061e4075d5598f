/*
 * Null-tolerant close helpers that differ only in whether an IOException leaves a stack trace.
 */
package cn.fendedex.sdk.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流关闭工具类
 */
public final class IoUtils {

	/**
	 * 关闭流，null 忽略，关闭异常打印后忽略
	 */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// In both helpers the exception never reaches the caller.
			e.printStackTrace();
		}
	}

	/**
	 * 静默关闭流
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// 忽略
		}
	}
}
