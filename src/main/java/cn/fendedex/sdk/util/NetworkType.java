/*
 * Network categories, each paired with a short lowercase label; both 2G variants share "2g".
 */
package cn.fendedex.sdk.util;

public enum NetworkType {

    WIFI("wifi"), NET_2G("2g"), NET_2G_WAP("2g"), NET_3G("3g"), UNAVAILABLE("unavailable");

    private String value;

    NetworkType(String value) {
        this.value = value;
    }
}
