/*
 * Base for SDK tests. setUpDevice resets device and SDK state before each test, while the SD card
 * directory and StubSdkServer are created once and kept in statics for the whole JVM. Asynchronous
 * SDK work is driven by idling the main looper: idleUntil polls a condition with a 15-second
 * limit, and Calls records callbacks that await hands out in order. The helpers build on each
 * other: initSdk, then openLoginPage builds the activity the SDK started, then loggedIn submits
 * the seeded account through the page's bridge. prompt and promptOnly feed a JSON command to the
 * page's onJsPrompt as its script would.
 */
package cn.fendedex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import cn.fendedex.sdk.activity.SdkWebActivityTranslucent;
import cn.fendedex.sdk.bridge.WebBridge;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.GameParams;
import cn.fendedex.sdk.ui.LoadingDialog;
import cn.fendedex.sdk.util.FileUtil;
import cn.fendedex.sdk.util.SdkPrefs;
import cn.fendedex.stub.StubSdkServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's part under Robolectric: SD card mounted, the SDK's statics reset, the stub SDK server
 * started in-process and named by the fendedex.sdk.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The game id passed in gameParams and used to read the stored notice back.
     */
    protected static final int GAME_ID = 1001;
    /**
     * The credentials loggedIn submits through the login page.
     */
    protected static final String ACCOUNT = "player001";
    protected static final String PASSWORD = "secret01";

    /** One server for the whole run: the SDK keeps its SI in statics, as a device keeps it. */
    protected static StubSdkServer server;
    /**
     * The folder the stub serves packages from; it is emptied and recreated before every test.
     */
    protected static File packages;
    /** One SD card for the whole run, as the SDK keeps its paths in statics. */
    private static File sdCard;
    protected Application app;
    /**
     * Per-instance counter that gives each prompt call a fresh callbackId: cb1, cb2 and so on.
     */
    private int callbackSeq = 0;

    /** Records what the SDK reports to a game listener. */
    public static final class Calls<T> implements ISDKCallbackListener<T> {
        public final List<Integer> codes = new ArrayList<>();
        public final List<T> results = new ArrayList<>();
        /**
         * Index of the next callback await will return; callbacks before it have already been
         * handed out.
         */
        private int consumed = 0;

        @Override
        public synchronized void callback(int code, T result) {
            codes.add(code);
            results.add(result);
        }

        /** Idles the main looper until a callback not yet awaited has arrived; returns its code. */
        public int await() {
            // With codes [0] and consumed 0, the wait ends at once, returns 0 and moves consumed
            // to 1; a second await then waits for a second callback.
            idleUntil(() -> codes.size() > consumed);
            return codes.get(consumed++);
        }

        /** The result of the callback last awaited. */
        public T last() {
            // Valid only after an await; before one, consumed - 1 is -1 and get throws.
            return results.get(consumed - 1);
        }
    }

    @Before
    public void setUpDevice() throws Exception {
        // Created once, so paths the SDK holds in statics stay valid across tests.
        if (sdCard == null) {
            sdCard = Files.createTempDirectory("sdcard").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(sdCard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Clears the SDK's static state so that each test starts uninitialised, logged out, with a
        // blank SI and resource version 10.
        GlobalState.context = app;
        GlobalState.initialized = false;
        GlobalState.loggedIn = false;
        GlobalState.payProcessing = false;
        GlobalState.sid = "";
        GlobalState.userName = "";
        GlobalState.paymentInfo = null;
        SdkPrefs.setSi("");
        SdkPrefs.setResourceVersion(10);
        LoadingDialog.release();
        // Deleting the unpacked html and resource directories makes each test unpack the assets
        // again, which the login page test relies on.
        FileUtil.deleteDir(GlobalState.htmlDir);
        FileUtil.deleteDir(GlobalState.resourceDir);
        // The server is started once, but its url is republished as fendedex.sdk.server every
        // test, because initFailsWhenTheServerDoesNotAnswer overwrites the property.
        if (server == null) {
            packages = Files.createTempDirectory("packages").toFile();
            server = new StubSdkServer(0, new File("stubs/data"), packages);
            server.start();
        }
        FileUtil.deleteDir(packages.getPath());
        packages.mkdirs();
        server.markOrdersPaid(false);
        System.setProperty("fendedex.sdk.server", server.url());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntil(BooleanSupplier done) {
        // Wall-clock deadline. Each pass checks the condition, fails once 15000 ms have gone by,
        // idles the looper, then sleeps 10 ms so background threads get time to post their work.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static GameParams gameParams() {
        GameParams params = new GameParams();
        params.setCpId(1);
        params.setGameId(GAME_ID);
        return params;
    }

    /** FendedexSDK.initSDK as a game calls it; returns the init callback's code. */
    protected int initSdk() {
        Calls<String> init = new Calls<>();
        FendedexSDK.getInstance().initSDK(app, false, SDKOrientation.PORTRAIT, gameParams(), init);
        return init.await();
    }

    /** Builds the activity the SDK asked to start, as the device would. */
    protected <A extends Activity> A startNext(Class<A> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails the test instead of building from a null intent when the SDK started nothing.
        assertTrue("no activity started", intent != null);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Init, then FendedexSDK.login: the login page, built. */
    protected SdkWebActivityTranslucent openLoginPage(Calls<String> login) {
        initSdk();
        FendedexSDK.getInstance().login(app, login);
        return startNext(SdkWebActivityTranslucent.class);
    }

    /** Init, login page, and the seeded account logged in through the page's bridge. */
    protected WebView loggedIn(Calls<String> login) throws Exception {
        WebView page = webView(openLoginPage(login));
        prompt(page, "login", new JSONObject().put("account", ACCOUNT).put("password", PASSWORD));
        login.await();
        return page;
    }

    public static WebView webView(Activity activity) {
        List<WebView> found = new ArrayList<>();
        // Casts the activity to WebBridge to reach rootLayout, then returns the first WebView in
        // layout order, or null if there is none.
        views(((WebBridge) activity).rootLayout, WebView.class, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every view of the type under root, in layout order. */
    public static <V extends View> void views(View root, Class<V> type, List<V> found) {
        // The search stops at a match, so views of the type nested inside a matching view are not
        // collected.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
    }

    /** A page's prompt() bridge call, with a callbackId; returns what JSBridge.onCallback got. */
    protected JSONObject prompt(WebView view, String method, JSONObject args) throws Exception {
        // The id goes into args so the SDK's answer can be matched to this call.
        String id = "cb" + (++callbackSeq);
        args.put("callbackId", id);
        promptOnly(view, "FendedexClient", method, args);
        ShadowWebView web = shadowOf(view);
        // The SDK answers by loading javascript:JSBridge.onCallback("id", result); matching this
        // exact prefix keeps an earlier call's answer from being taken.
        String prefix = "javascript:JSBridge.onCallback(\"" + id + "\",";
        idleUntil(() -> web.getLastLoadedUrl() != null && web.getLastLoadedUrl().startsWith(prefix));
        String url = web.getLastLoadedUrl();
        // Cuts off the prefix and the closing parenthesis. For example,
        // javascript:JSBridge.onCallback("cb1", {"ok":1}) yields {"ok":1} after trim.
        String result = url.substring(prefix.length(), url.length() - 1).trim();
        // An object is parsed as it is. Anything else is treated as a JSON string literal, parsed
        // by wrapping it as {"s": ...}, and returned under the key string, so "abc" gives
        // {"string":"abc"}.
        return result.startsWith("{") ? new JSONObject(result) : new JSONObject().put("string", new JSONObject("{\"s\":" + result + "}").getString("s"));
    }

    /** A bridge call whose answer is not awaited. */
    public static void promptOnly(WebView view, String clz, String method, JSONObject args) throws Exception {
        JSONObject command = new JSONObject().put("clz", clz).put("method", method);
        if (args != null) {
            command.put("args", args);
        }
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "file:///user.html", command.toString(), "",
                new JsPromptResult(result -> { }));
        // Runs whatever the bridge posted to the main looper.
        idle();
    }
}
