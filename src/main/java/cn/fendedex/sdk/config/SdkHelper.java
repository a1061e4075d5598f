/*
 * Static helpers built on GlobalState.context. They post toasts and the restart alert to the main
 * handler, read an asset into a String, build paths under /FendedexSDK on external storage and
 * convert dip to pixels. They also own one single-thread executor, which shutdownExecutor stops
 * and getExecutor recreates on its next call.
 */
package cn.fendedex.sdk.config;

import android.content.Context;
import android.os.Environment;

import cn.fendedex.sdk.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SdkHelper {
    /**
     * A single worker thread, so submitted tasks run one at a time in submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Context getContext() {
        return GlobalState.context;
    }

    public static void showToast(String message) {
        GlobalState.mainHandler.post(new ToastRunnable(message));
    }

    public static void showRestartDialog() {
        RestartClickListener listener = new RestartClickListener();
        DismissClickListener dismissClickListener = new DismissClickListener();
        // The restart button triggers RestartClickListener, which ends the process; the cancel
        // button only closes the dialog.
        GlobalState.mainHandler.post(new AlertRunnable("提示", "切换账号重启程序，是否切换？", "重启", listener, "取消", dismissClickListener));
    }

    public static String readAsset(String filename) {
        InputStream inputStream = null;
        try {
            inputStream = GlobalState.context.getAssets().open(filename);
            // The buffer is sized from available() and filled by a single read. The bytes are
            // decoded with the platform default charset. An IOException makes the method return an
            // empty string.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            IoUtils.close(inputStream);
        }
    }

    public static String getDbDir() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path + "/FendedexSDK/db";
    }

    public static int dipToPx(int dip) {
        float scale = GlobalState.context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel for positive input. For example, 10 dip at density 1.5 gives
        // 15.0 + 0.5 = 15.5, which becomes 15. At density 2.625, 3 dip gives 7.875 + 0.5 = 8.375,
        // which becomes 8.
        return (int) ((dip * scale) + 0.5f);
    }

    public static String getResourceDir() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path + "/FendedexSDK/resource";
    }

    public static String getTmpDir() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path + "/FendedexSDK/tmp";
    }

    /**
     * Synchronized so that callers arriving after a shutdown share one replacement executor
     * instead of each creating their own.
     */
    public static synchronized ExecutorService getExecutor() {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public static void shutdownExecutor() {
        // shutdownNow interrupts the running task and discards queued ones. The next getExecutor
        // call creates a fresh executor.
        executor.shutdownNow();
    }
}
