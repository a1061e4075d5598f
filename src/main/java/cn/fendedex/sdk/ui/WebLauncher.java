/*
 * Starts the SDK's web activities from GlobalState.context. openPage sends "login" to the
 * translucent activity and every other name to the regular one, with work type 2. openFullPage
 * opens an arbitrary URL in the regular activity with work type 5. buildPageUrl maps "login" and
 * "pay" to local HTML files under the HTML directory.
 */
package cn.fendedex.sdk.ui;

import android.content.Intent;
import android.os.Environment;

import cn.fendedex.sdk.activity.SdkWebActivity;
import cn.fendedex.sdk.activity.SdkWebActivityTranslucent;
import cn.fendedex.sdk.config.GlobalState;

/**
 * 用于启动所有的网页
 */
public final class WebLauncher {

    /**
     * Returns null for any other name, including null.
     */
    public static String buildPageUrl(String uiName) {
        String url = null;
        if (uiName != null && uiName.equals("login")) {
            url = "file://" + GlobalState.htmlDir + "/user.html";
        } else if (uiName != null && uiName.equals("pay")) {
            url = "file://" + GlobalState.htmlDir + "/pay.html";
        }
        return url;
    }

    /**
     * The login and pay branches pass the same arguments as the fallback. Each name serves both as
     * the entry key and to choose the activity.
     */
    public static void openPage(String uiName, boolean backGameShow) {
        if ("login".equals(uiName)) {//登陆，透明样式
            startWebActivity("login", uiName, backGameShow);
        } else if ("pay".equals(uiName)) {
            startWebActivity("pay", uiName, backGameShow);
        } else {
            startWebActivity(uiName, uiName, backGameShow);
        }
    }

    /**
     * 从内部打开一个网址
     */
    public static void openFullPage(String uiUrl) {
        Intent intent = new Intent(GlobalState.context, SdkWebActivity.class);
        intent.putExtra("uiURl", uiUrl);
        intent.putExtra("backGameShow", true);
        intent.putExtra("activity_work_type", 5);
        // NEW_TASK allows the activity to start from a context that is not itself an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        GlobalState.context.startActivity(intent);
    }

    private static void startWebActivity(String uiHash, String uiName, boolean backGameShow) {
        Intent intent = null;
        // Only "login" uses the translucent activity. uiName must not be null here, or equals
        // throws.
        if (uiName.equals("login")) {
            intent = new Intent(GlobalState.context, SdkWebActivityTranslucent.class);
        } else {
            intent = new Intent(GlobalState.context, SdkWebActivity.class);
        }
        intent.putExtra("h5EntryKey", uiHash);
        intent.putExtra("backGameShow", backGameShow);
        intent.putExtra("activity_work_type", 2);
        // The "uiHash" extra is set to the absolute path of the external storage root.
        intent.putExtra("uiHash", Environment.getExternalStorageDirectory().getAbsolutePath());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);//如果这个要开启的activity在栈顶了，就不另外开一个子Activity，只是调用这个Activity的onNewIntent
        GlobalState.context.startActivity(intent);
    }
}
