/*
 * Exercises the FendedexClient bridge the way a page does, sending prompt() calls through the
 * WebView and reading JSON answers made of success, code, msg and data. Each test opens a login or
 * pay page via SdkTestBase and drives it with prompt or promptOnly. It then checks both the page's
 * answer and the effects outside the page: callbacks to the game through Calls, GlobalState
 * fields, the login history database, started activities, toasts, dialogs and downloads. Static
 * state such as lastRegisterTime and payProcessing is reset before the tests that depend on it,
 * because all tests share one process.
 */
package cn.fendedex.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.webkit.WebView;

import cn.fendedex.sdk.FendedexSDK;
import cn.fendedex.sdk.SDKStatusCode;
import cn.fendedex.sdk.SdkTestBase;
import cn.fendedex.sdk.activity.SdkWebActivity;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.entity.vo.LoginHistoryItem;
import cn.fendedex.sdk.entity.vo.OrderInfo;
import cn.fendedex.sdk.entity.vo.PaymentInfo;
import cn.fendedex.sdk.storage.SdCardDatabaseContext;
import cn.fendedex.sdk.storage.SdkDatabase;
import cn.fendedex.sdk.util.SdkPrefs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The pages' side: FendedexClient calls through the WebView's prompt() bridge. */
public class FendedexClientJSBridgeTest extends SdkTestBase {

    /**
     * A fresh argument object for every call; put returns the same JSONObject, so arguments can be
     * chained.
     */
    private static JSONObject args() {
        return new JSONObject();
    }

    @Test
    public void loginSavesTheHistoryAndCallsTheGame() throws Exception {
        Calls<String> login = new Calls<>();
        loggedIn(login);

        // The first callback carries the status code and last() the value passed, so the game
        // receives the sid from a successful login.
        assertEquals(SDKStatusCode.SUCCESS, login.codes.get(0).intValue());
        assertEquals(GlobalState.sid, login.last());
        assertTrue(GlobalState.loggedIn);
        LoginHistoryItem saved = SdkDatabase.getLoginHistory().get(0);
        assertEquals(ACCOUNT, saved.getAccount());
        assertEquals(PASSWORD, saved.getPassword());
        // The history row keeps the game name alongside the credentials.
        assertEquals("示例游戏", saved.getGameName());
    }

    @Test
    public void loginWithAWrongPasswordFailsOnThePageAndForTheGame() throws Exception {
        Calls<String> login = new Calls<>();
        WebView page = webView(openLoginPage(login));

        // prompt returns the page's parsed answer, while the game's callback arrives separately
        // and is collected with await below.
        JSONObject result = prompt(page, "login", args().put("account", ACCOUNT).put("password", "wrong"));

        assertFalse(result.getBoolean("success"));
        assertEquals("密码错误", result.getString("msg"));
        assertEquals(SDKStatusCode.LOGIN_FAIL, login.await());
        assertFalse(GlobalState.loggedIn);

        // Logging in successfully and then failing again checks that a failure is still reported
        // to the game after a success.
        prompt(page, "login", args().put("account", ACCOUNT).put("password", PASSWORD));
        assertEquals(SDKStatusCode.SUCCESS, login.await());
        prompt(page, "login", args().put("account", ACCOUNT).put("password", "wrong"));
        assertEquals("a failed login after a good one", SDKStatusCode.LOGIN_FAIL, login.await());
    }

    @Test
    public void registerCreatesAnAccountAndRefusesAnotherWithin30Seconds() throws Exception {
        WebView page = webView(openLoginPage(new Calls<>()));
        // Clears the static register timestamp so that a registration made in an earlier test
        // cannot trigger the 30-second refusal.
        FendedexClientJSBridge.lastRegisterTime = 0;

        // Empty account and password ask for generated credentials. They come back under data and
        // must work for a login.
        JSONObject created = prompt(page, "register", args().put("account", "").put("password", ""));
        assertTrue(created.getBoolean("success"));
        String account = created.getJSONObject("data").getString("account");
        String password = created.getJSONObject("data").getString("password");
        assertTrue(prompt(page, "login", args().put("account", account).put("password", password)).getBoolean("success"));

        JSONObject refused = prompt(page, "register", args().put("account", "").put("password", ""));
        assertFalse(refused.getBoolean("success"));
        // The second request comes immediately, inside the 30-second window, and is refused with
        // code 99.
        assertEquals(99, refused.getInt("code"));
    }

    @Test
    public void loginHistoryListsTheAssistantsEntryAndDeletes() throws Exception {
        WebView page = webView(openLoginPage(new Calls<>()));
        // szsdk.txt on external storage holds one assistant entry as JSON. The bridge lists it
        // with the history and then removes the file.
        File szsdk = new File(Environment.getExternalStorageDirectory(), "szsdk.txt");
        Files.write(szsdk.toPath(), ("{\"name\":\"assist01\",\"password\":\"ap\",\"gameId\":" + GAME_ID
                + ",\"gameName\":\"示例游戏\"}").getBytes(StandardCharsets.UTF_8));
        SdkDatabase.addLoginHistory(GAME_ID, "示例游戏", "hist01", "hp01", System.currentTimeMillis() + 60000);

        // The assistant's entry comes first in the list, ahead of the rows from the database.
        JSONArray history = prompt(page, "getLoginHistory", args()).getJSONObject("data").getJSONArray("loginHistory");
        assertEquals("assist01", history.getJSONObject(0).getString("account"));
        assertEquals("hist01", history.getJSONObject(1).getString("account"));
        assertEquals("hp01", history.getJSONObject(1).getString("password"));
        assertFalse("the assistant's entry is read once", szsdk.exists());

        assertTrue(prompt(page, "deleteLoginHistory", args().put("account", "hist01")).getBoolean("success"));
        // Deleting the same account a second time answers code -1 because the row is already gone.
        assertEquals(-1, prompt(page, "deleteLoginHistory", args().put("account", "hist01")).getInt("code"));

        // With external storage reported as unmounted, SdCardDatabaseContext must still return an
        // open database.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNotNull("no SD card: the app's own database folder", new SdCardDatabaseContext(app).openOrCreateDatabase("history.db", 0, null));
    }

    @Test
    public void configAndInfoQueriesAnswerFromTheSdksState() throws Exception {
        WebView page = loggedIn(new Calls<>());

        // getConfig groups its answer into sdk, game, client and ext sections, each compared here
        // with SdkPrefs or the test constants.
        JSONObject config = prompt(page, "getConfig", args()).getJSONObject("data");
        assertEquals(SdkPrefs.getSi(), config.getJSONObject("sdk").getString("si"));
        assertEquals(GAME_ID, config.getJSONObject("game").getInt("gameId"));
        assertEquals("1001", config.getJSONObject("client").getString("ch"));
        assertFalse(config.getJSONObject("ext").getJSONObject("updatemobi").getBoolean("enable"));

        JSONArray payways = prompt(page, "getPayConfig", args()).getJSONObject("data").getJSONArray("pay");
        assertEquals("支付宝", payways.getJSONObject(0).getString("paywayName"));

        JSONObject info = prompt(page, "getSDKInfo", args()).getJSONObject("data");
        assertEquals(ACCOUNT, info.getString("uid"));
        assertEquals(GlobalState.sid, info.getString("token"));
        assertEquals("示例游戏", info.getString("gameName"));

        assertEquals(GlobalState.sid, prompt(page, "getSid", args()).getString("data"));

        // getPaymentInfo fails while GlobalState.paymentInfo is unset and answers once it is set.
        assertFalse(prompt(page, "getPaymentInfo", args()).getBoolean("success"));
        // The third constructor argument becomes amount 6, and the empty ninth argument, the
        // coupon field, gives an empty couponIdList.
        GlobalState.paymentInfo = new PaymentInfo(0, "", 6, 1, "role1", 0, "", "", "", "");
        JSONObject payment = prompt(page, "getPaymentInfo", args()).getJSONObject("data");
        assertEquals(6, payment.getDouble("amount"), 0);
        assertEquals("no coupons", 0, payment.getJSONArray("couponIdList").length());
    }

    @Test
    public void payCreatesAnOrderAndNotifyPayResultReportsItToTheGame() throws Exception {
        loggedIn(new Calls<>());
        GlobalState.payProcessing = false; // the login page was left open
        // Clears queued activity starts so that startNext returns the page opened by pay.
        shadowOf(app).clearNextStartedActivities();
        Calls<OrderInfo> orders = new Calls<>();
        PaymentInfo payment = new PaymentInfo();
        payment.setAmount(6);
        FendedexSDK.getInstance().pay(app, payment, orders);
        WebView page = webView(startNext(SdkWebActivity.class));

        // payWay 9 is answered with failure; payWay 2 creates an order whose data holds orderId
        // and paid.
        assertFalse(prompt(page, "pay", args().put("payWay", 9).put("amount", 6)).getBoolean("success"));
        JSONObject order = prompt(page, "pay", args().put("payWay", 2).put("amount", 6)).getJSONObject("data");
        assertFalse("the billing stand-in answers unpaid", order.getBoolean("paid"));
        // result 0 reports the order as unpaid, so the game's callback gets PAY_FAIL with that
        // same orderId.
        promptOnly(page, "FendedexClient", "notifyPayResult", order.put("result", 0));
        assertEquals(SDKStatusCode.PAY_FAIL, orders.await());
        assertEquals(order.getString("orderId"), orders.last().getOrderId());

        // From here the fake server marks orders as paid, so the page passes result 1 and the game
        // gets SUCCESS. The OrderInfo carries the payway name belonging to payWay 2 and amount 6.
        server.markOrdersPaid(true);
        order = prompt(page, "pay", args().put("payWay", 2).put("amount", 6)).getJSONObject("data");
        promptOnly(page, "FendedexClient", "notifyPayResult", order.put("result", order.getBoolean("paid") ? 1 : 0));
        assertEquals(SDKStatusCode.SUCCESS, orders.await());
        assertEquals("微信支付", orders.last().getPaywayName());
        assertEquals(6, orders.last().getAmount(), 0);
    }

    @Test
    public void passwordAndAccountPagesUseTheServersUrls() throws Exception {
        WebView page = loggedIn(new Calls<>());
        // Reset so this test's registration is not refused because of another test's.
        FendedexClientJSBridge.lastRegisterTime = 0;
        JSONObject created = prompt(page, "register", args().put("account", "").put("password", "")).getJSONObject("data");
        String account = created.getString("account");

        // updatePassword checks the old password: a wrong one fails, and the generated one lets
        // the change through.
        JSONObject wrongOld = args().put("account", account).put("oldpwd", "nope").put("newpwd", "n1");
        assertFalse(prompt(page, "updatePassword", wrongOld).getBoolean("success"));
        JSONObject update = args().put("account", account).put("oldpwd", created.getString("password")).put("newpwd", "n1");
        assertTrue(prompt(page, "updatePassword", update).getBoolean("success"));

        shadowOf(app).clearNextStartedActivities();
        // changePassword and bindMobile each start SdkWebActivity with its URL in the extra keyed
        // uiURl.
        promptOnly(page, "FendedexClient", "changePassword", null);
        assertEquals(SdkPrefs.getUpdatePwdUrl(), shadowOf(app).getNextStartedActivity().getStringExtra("uiURl"));
        promptOnly(page, "FendedexClient", "bindMobile", null);
        Intent bind = shadowOf(app).getNextStartedActivity();
        assertEquals(SdkWebActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getStringExtra("uiURl").endsWith("/page/updatemobi.html"));

        assertEquals(SdkPrefs.getForgetPwdUrl(), prompt(page, "getForgetPwdUrl", args()).getString("data"));
        // getServerUrl returns the updatepwd page URL with the current sid appended; an unknown
        // serverUrlId fails.
        String url = prompt(page, "getServerUrl", args().put("serverUrlId", "updatepwd")).getJSONObject("data").getString("url");
        assertTrue(url, url.contains("/page/updatepwd.html?sid=" + GlobalState.sid));
        assertFalse(prompt(page, "getServerUrl", args().put("serverUrlId", "nothing")).getBoolean("success"));
    }

    @Test
    public void couponsAreCountedAndPagedForTheLoggedInAccount() throws Exception {
        WebView page = loggedIn(new Calls<>());

        // The count is 3 for status 0. startNum 1 skips one entry, so with limit 5 the list holds
        // 3 - 1 = 2 and starts at CP1002.
        assertEquals(3, prompt(page, "getCouponCount", args().put("status", 0)).getJSONObject("data").getInt("count"));
        JSONArray list = prompt(page, "getCouponList", args().put("status", 0).put("startNum", 1).put("limit", 5))
                .getJSONObject("data").getJSONArray("list");
        assertEquals(2, list.length());
        assertEquals("CP1002", list.getJSONObject(0).getString("couponId"));
    }

    @Test
    public void screenCallsGreetToastOpenRestartAndExit() throws Exception {
        Activity loginPage = openLoginPage(new Calls<>());
        WebView page = webView(loginPage);

        // hello answers under the key "string", not under data.
        assertEquals("Hello FendedexSDK", prompt(page, "hello", args()).getString("string"));
        promptOnly(page, "FendedexClient", "showMessage", args().put("msg", "你好"));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        promptOnly(page, "FendedexClient", "openUrl", args().put("url", "http://127.0.0.1/page/a.html"));
        assertEquals("http://127.0.0.1/page/a.html", shadowOf(app).getNextStartedActivity().getStringExtra("uiURl"));
        // restartSDK is checked only through the alert dialog it shows.
        promptOnly(page, "FendedexClient", "restartSDK", args());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // exitUI finishes the activity hosting the WebView.
        promptOnly(page, "FendedexClient", "exitUI", args());
        assertTrue(loginPage.isFinishing());
    }

    @Test
    public void unknownBridgeCallsAnswerEmpty() throws Exception {
        WebView page = webView(openLoginPage(new Calls<>()));
        // dispatch answers an empty string for an unknown method, an unknown class or input that
        // is not JSON, and a JSON answer for a known call.
        assertEquals("", JsBridgeDispatcher.dispatch(page, "{\"clz\":\"FendedexClient\",\"method\":\"noSuchCall\",\"args\":{}}"));
        assertEquals("", JsBridgeDispatcher.dispatch(page, "{\"clz\":\"Nobody\",\"method\":\"hello\",\"args\":{}}"));
        assertEquals("", JsBridgeDispatcher.dispatch(page, "not json"));
        assertTrue(JsBridgeDispatcher.dispatch(page, "{\"clz\":\"FendedexClient\",\"method\":\"getSid\",\"args\":{}}").contains("\"success\":true"));
        // Routing uses the class named in clz: XMLHttpRequest is a bridge class but has no getSid,
        // so this call answers empty as well.
        assertEquals("a name only another class has", "", JsBridgeDispatcher.dispatch(page, "{\"clz\":\"XMLHttpRequest\",\"method\":\"getSid\",\"args\":{}}"));
    }

    @Test
    public void assistantIsLaunchedWhenInstalledElseDownloaded() throws Exception {
        WebView page = loggedIn(new Calls<>());
        // prepared.json in the SDK's temp dir holds Base64-encoded JSON with the uid and gameId
        // read below.
        File prepared = new File(SdkHelper.getTmpDir(), "prepared.json");

        // The assistant is not installed yet, so this call queues one DownloadManager request and
        // writes the prepared file.
        promptOnly(page, "FendedexClient", "startAssistantApp", args());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        JSONObject info = new JSONObject(new String(Base64.getDecoder().decode(Files.readAllBytes(prepared.toPath())),
                StandardCharsets.UTF_8));
        assertEquals(ACCOUNT, info.getString("uid"));
        assertEquals(GAME_ID, info.getInt("gameId"));

        // Deleting the file first proves that writeAppPreparedData writes it on its own.
        prepared.delete();
        promptOnly(page, "FendedexClient", "writeAppPreparedData", args());
        assertTrue(prepared.isFile());

        // Registering a launcher activity for GlobalState.assistantPackage makes the assistant
        // look installed. The next call then starts it with the FromFendedexSdk flag and the sid
        // as token instead of downloading it.
        ComponentName assistant = new ComponentName(GlobalState.assistantPackage, GlobalState.assistantPackage + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(assistant);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(assistant, launcher);
        shadowOf(app).clearNextStartedActivities();
        promptOnly(page, "FendedexClient", "startAssistantApp", args());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertTrue(launch.getBooleanExtra("FromFendedexSdk", false));
        assertEquals(GlobalState.sid, launch.getStringExtra("token"));
    }
}
