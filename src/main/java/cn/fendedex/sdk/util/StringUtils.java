/*
 * Holds small string helpers plus two per-thread scratch objects. The blank checks, formatNow
 * (DateFormatter with the current time) and encodeSpaces keep no state. The cached builder and
 * buffer live in ThreadLocals, so each thread reuses its own instance without locking, but a
 * caller must finish with one before asking for it again on the same thread.
 */
package cn.fendedex.sdk.util;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串工具类.
 */
public final class StringUtils {

    /**
     * 用于缓存的StringBuilder.
     */
    private static final ThreadLocal<StringBuilder> builderCache = new ThreadLocal<StringBuilder>();

    /**
     * 用于缓存的Buffer.
     */
    private static final ThreadLocal<byte[]> bufferCache = new ThreadLocal<byte[]>();


    /**
     * 验证字符串是否为空.
     *
     * 空格、null都算空.
     */
    public static boolean isBlank(String str) {
        // Null and empty strings count as blank without a scan.
        if (str == null)
            return true;

        int l = str.length();
        if (l == 0)
            return true;

        // Each character must pass Character.isWhitespace, so " \t" gives true while " a" stops at
        // 'a' and gives false.
        for (int i = 0; i < l; i++) {
            if (!Character.isWhitespace(str.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * 将当前时间转换成字符串.
     *
     * @param format 时间格式.
     * @return 转换后的字符串.
     */
    public static String formatNow(String format) {
        return (String) DateFormatter.formatDate(format, new Date(System.currentTimeMillis()));
    }

    /**
     * 是否是空或者空字符串.
     * 
     * @param str 指定的被测试的字符串对象.
     * @return 如果是空或者空字符串，返回 true.
     */
    public static boolean isNullOrBlank(String str) {
        // Relies on trim, which strips characters up to U+0020, so for some control or non-ASCII
        // whitespace characters this can disagree with isBlank.
        if (str == null || str.length() == 0 || str.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 获得ThreadLocal中的一个StringBuilder.
     * 
     * @return 获得其中的一个StringBuilder对象.
     */
    public static StringBuilder getCachedBuilder() {
        StringBuilder builder = builderCache.get();
        if (builder == null) {
            builder = new StringBuilder();
            builderCache.set(builder);
        }
        // The builder is cleared on every call, so a second call on the same thread wipes text a
        // caller may still be using.
        builder.delete(0, builder.length());
        return builder;
    }

    /**
     * 获得ThreadLocal中的一个byte[].
     * 
     * @return 获得其中的一个byte[]对象.
     */
    public static byte[] getCachedBuffer() {
        byte[] buffer = bufferCache.get();
        if (buffer == null) {
            // Created once per thread at 4096 bytes and never cleared, so it still holds bytes
            // from earlier use.
            buffer = new byte[4096];
            bufferCache.set(buffer);
        }
        return buffer;
    }

    private static final Pattern plusPattern = Pattern.compile("\\+");


    /**
     * 把参数字符串中的加号都转化成%20
     */
    public static String encodeSpaces(String value) {
        // value must not be null, as contains throws on null; "a+b" becomes "a%20b", and strings
        // without '+' skip the regex.
        if (value.contains("+")) {
            value = plusPattern.matcher(value).replaceAll("%20");
        }
        return value;
    }

}
