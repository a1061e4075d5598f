/*
 * Checks existence and deletes directory trees by path.
 */
package cn.fendedex.sdk.util;

import java.io.File;

/**
 * 文件工具类
 */
public final class FileUtil {

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 删除目录及其下所有文件
	 */
	public static boolean deleteDir(String path) {
		return deleteDir(new File(path));
	}

	private static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		// Children go first because File.delete fails on a non-empty directory. The result is the
		// top directory's own delete, which is also false when the path does not exist.
		return dir.delete();
	}
}
