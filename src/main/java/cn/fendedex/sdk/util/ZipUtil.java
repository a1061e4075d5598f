/*
 * Gzips a string and returns the compressed bytes as Base64 text from Base64Util.encode.
 */
package cn.fendedex.sdk.util;

import cn.fendedex.sdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * 通用的gz算法压缩工具类
 */
public final class ZipUtil {
	/*
	 * 压缩
	 */
	public static String compress(String source){
		// Null or blank input comes back unchanged rather than compressed; an IOException leaves
		// the result null.
		if(StringUtils.isNullOrBlank(source)){
			return source;
		}
		String result = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
			// getBytes() uses the platform default charset, which the side that decompresses must
			// match.
			gzipOutputStream.write(source.getBytes());
			// close() writes the gzip trailer, so the byte array is complete only after this call.
			gzipOutputStream.close();
			result = Base64Util.encode(byteArrayOutputStream.toByteArray());
			byteArrayOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.errorWithException("ZipUtil", "compress", e.getMessage(), e);
		}
		return result;
	}
}
