/*
 * Exercises the SDK's public entry points from a game's side, against the stub server that
 * SdkTestBase starts. It covers what init stores, the status codes login and pay give before init,
 * before login and after, the pages they open from the unpacked assets, logout, and the notice
 * banner service. Each test starts from the GlobalState that setUpDevice resets, and waits on
 * callbacks through Calls.await, which idles the main looper until the next code arrives. The
 * private helpers read the window manager's views and drain the started-service queue, because the
 * banner is driven by service intents.
 */
package cn.fendedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fendedex.sdk.activity.SdkWebActivity;
import cn.fendedex.sdk.activity.SdkWebActivityTranslucent;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.vo.GameInfo;
import cn.fendedex.sdk.entity.vo.OrderInfo;
import cn.fendedex.sdk.entity.vo.PaymentInfo;
import cn.fendedex.sdk.service.ShowMsgService;
import cn.fendedex.sdk.storage.SdkDatabase;
import cn.fendedex.sdk.util.SdkPrefs;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

/** The game's side: FendedexSDK's public calls. */
public class FendedexSDKTest extends SdkTestBase {

    @Test
    public void initAppliesSiAndStoresTheSystemConfig() {
        assertEquals(SDKStatusCode.SUCCESS, initSdk());

        assertTrue(SdkPrefs.hasSi());
        // The base is the server url with its /sdkapi/sdk_service.jsp tail removed, and the
        // expected page urls are that base plus a /page path, for example base +
        // /page/forgetpwd.html.
        String base = server.url().replace("/sdkapi/sdk_service.jsp", "");
        assertEquals(server.url(), SdkPrefs.getUserServer());
        assertEquals(server.url(), SdkPrefs.getPayServer());
        assertEquals(base + "/page/forgetpwd.html", SdkPrefs.getForgetPwdUrl());
        assertEquals(base + "/page/assistant.apk", SdkPrefs.getAppDownloadUrl());
        // The stub's payconf yields two pay ways, and the name of the second in list order is
        // checked.
        assertEquals(2, GlobalState.payways.size());
        assertEquals("微信支付", GlobalState.payways.get(1).getPaywayName());
        // Bind-mobile is expected off, matching updatemobi 0 in the stub's clientconf.
        assertFalse("clientconf updatemobi 0", GlobalState.bindMobileEnabled);
        // The notice init stored is read back from the database by game id.
        GameInfo notice = SdkDatabase.getSdkMsg(GAME_ID);
        assertEquals("新版本活动已开启", notice.getShowText());
        assertEquals(base + "/page/notice.html", notice.getUrl());
    }

    @Test
    public void initFailsWhenTheServerDoesNotAnswer() {
        // Points the SDK at a local port where the test expects no server. setUpDevice sets the
        // property back to the stub for the next test.
        System.setProperty("fendedex.sdk.server", "http://127.0.0.1:9/sdkapi/sdk_service.jsp");
        assertEquals(SDKStatusCode.INIT_FAIL, initSdk());
        assertFalse(GlobalState.initialized);
    }

    @Test
    public void initRefusesNullArgumentsAndOnlyToastsTheSecondTime() {
        // A null listener and a null context must each throw; any Exception type passes.
        try {
            FendedexSDK.getInstance().initSDK(app, false, SDKOrientation.PORTRAIT, gameParams(), null);
            fail("null listener");
        } catch (Exception expected) {
        }
        try {
            FendedexSDK.getInstance().initSDK(null, false, SDKOrientation.PORTRAIT, gameParams(), new Calls<>());
            fail("null context");
        } catch (Exception expected) {
        }
        initSdk();
        Calls<String> second = new Calls<>();
        // A second init after a successful one answers with a toast rather than a callback; idle
        // lets the toast post before it is read.
        FendedexSDK.getInstance().initSDK(app, false, SDKOrientation.PORTRAIT, gameParams(), second);
        idle();
        assertEquals("SDK已完成初始化", ShadowToast.getTextOfLatestToast());
        assertTrue(second.codes.isEmpty());
    }

    /**
     * No initSdk here, so initialized is still the false that setUpDevice set.
     */
    @Test
    public void loginAnswersNoInitBeforeInit() {
        Calls<String> login = new Calls<>();
        FendedexSDK.getInstance().login(app, login);
        assertEquals(SDKStatusCode.NO_INIT, login.await());
    }

    @Test
    public void loginOpensTheLoginPageUnpackedFromTheAssets() {
        // openLoginPage runs init and login and builds the started page. Both html files must be
        // present in htmlDir, which setUpDevice deleted first, so init or login must have unpacked
        // them; the page loads user.html by file url.
        SdkWebActivityTranslucent page = openLoginPage(new Calls<>());

        assertTrue(new File(GlobalState.htmlDir, "user.html").isFile());
        assertTrue(new File(GlobalState.htmlDir, "pay.html").isFile());
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://" + GlobalState.htmlDir + "/user.html"));
    }

    @Test
    public void loginAnswersHasLoginWithTheSidWhileTheSessionIsValid() throws Exception {
        Calls<String> login = new Calls<>();
        loggedIn(login);
        // loggedIn has already awaited the first login callback, and its result is the sid.
        String sid = FendedexSDK.getInstance().getSid();
        assertEquals(sid, login.last());

        // The same Calls object is reused: await returns the next unconsumed code, here HAS_LOGIN,
        // and last returns that callback's sid.
        FendedexSDK.getInstance().login(app, login);
        assertEquals(SDKStatusCode.HAS_LOGIN, login.await());
        assertEquals(sid, login.last());
    }

    @Test
    public void payAnswersNoInitThenNoLogin() {
        Calls<OrderInfo> pay = new Calls<>();
        FendedexSDK.getInstance().pay(app, new PaymentInfo(), pay);
        assertEquals(SDKStatusCode.NO_INIT, pay.await());

        initSdk();
        // The four-argument pay with a second listener; before login it must answer NO_LOGIN and
        // start no activity.
        FendedexSDK.getInstance().pay(app, new PaymentInfo(), pay, new Calls<>());
        assertEquals(SDKStatusCode.NO_LOGIN, pay.await());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payOpensThePayPageOnceAndReportsItsClosing() throws Exception {
        loggedIn(new Calls<>());
        // Clears the login page intent so that the next started activity read is the pay page.
        shadowOf(app).clearNextStartedActivities();
        GlobalState.payProcessing = false; // the login page was left open
        // The test expects pay to copy GlobalState.payInfo into the PaymentInfo it is given.
        GlobalState.payInfo = "60元宝";
        PaymentInfo info = new PaymentInfo();
        info.setAmount(6);
        Calls<String> switches = new Calls<>();
        FendedexSDK.getInstance().pay(app, info, new Calls<>(), switches);

        assertEquals("60元宝", info.getPayInfo());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SdkWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("pay", intent.getStringExtra("h5EntryKey"));

        // While the pay page is open, a second pay must start nothing.
        FendedexSDK.getInstance().pay(app, new PaymentInfo(), new Calls<>(), new Calls<>());
        assertNull("a second pay while the page is open is ignored", shadowOf(app).getNextStartedActivity());

        ActivityController<SdkWebActivity> page = Robolectric.buildActivity(SdkWebActivity.class, intent).setup();
        String url = shadowOf(webView(page.get())).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://" + GlobalState.htmlDir + "/pay.html"));
        // Finishing and destroying the page must report code 0 with PAY_ACTIVITY_DESTROY to the
        // second listener and clear payProcessing.
        page.get().finish();
        page.destroy();
        assertEquals(0, switches.await());
        assertEquals("PAY_ACTIVITY_DESTROY", switches.last());
        assertFalse(GlobalState.payProcessing);
    }

    @Test
    public void logoutStopsTheNoticeServiceAndClearsTheSession() throws Exception {
        loggedIn(new Calls<>());
        assertNotNull(FendedexSDK.getInstance().getSid());

        FendedexSDK.getInstance().logout();

        assertNull(FendedexSDK.getInstance().getSid());
        // The last service intent after logout carries type stop_msg_service.
        Intent stop = lastService();
        assertEquals("stop_msg_service", stop.getStringExtra("type"));
        // The context is set again before login; the expected NO_INIT shows that logout leaves the
        // SDK uninitialised.
        GlobalState.context = app;
        Calls<String> login = new Calls<>();
        FendedexSDK.getInstance().login(app, login);
        assertEquals(SDKStatusCode.NO_INIT, login.await());
    }

    @Test
    public void noticeBannerShowsAfterInitAndFollowsResumePauseClickAndClose() {
        initSdk();
        // Each pass moves the main looper clock forward by 1 second, so a delayed notice becomes
        // due within a few passes.
        idleUntil(() -> { // the init thread goes on after its callback; the notice comes after its delay
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(app).peekNextStartedService() != null;
        });
        Intent show = lastService();
        assertEquals("新版本活动已开启", show.getStringExtra("show_text"));

        // The service is built and driven by hand with rising start ids; each command delivered is
        // the last intent the SDK queued.
        ShowMsgService service = Robolectric.buildService(ShowMsgService.class, show).create().get();
        service.onStartCommand(show, 0, 1);
        ViewGroup banner = banner();

        // Pause and resume each send a service intent; delivering them must hide the banner with
        // GONE and show it again with VISIBLE.
        FendedexSDK.getInstance().onPause();
        service.onStartCommand(lastService(), 0, 2);
        assertEquals(View.GONE, banner.getVisibility());
        FendedexSDK.getInstance().onResume();
        service.onStartCommand(lastService(), 0, 3);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Clicking the first child must open the notice url as the uiURl extra of a started
        // activity and remove the banner window.
        banner.getChildAt(0).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(show.getStringExtra("url"), page.getStringExtra("uiURl"));
        assertFalse(windowViews().contains(banner));

        // Showing again builds a new banner whose second child is the close text; clicking it must
        // remove that banner too.
        service.onStartCommand(show, 0, 4);
        ViewGroup again = banner();
        TextView close = (TextView) again.getChildAt(1);
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        assertFalse(windowViews().contains(again));
        // The service must not throw on a null intent.
        service.onStartCommand(null, 0, 5); // restarted by the system after the process was killed
    }

    /**
     * The views the shadow window manager holds, that is, those added as windows, such as the
     * banner.
     */
    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Takes the most recently added window view as the banner.
     */
    private ViewGroup banner() {
        List<View> views = windowViews();
        return (ViewGroup) views.get(views.size() - 1);
    }

    /**
     * Drains the started-service queue and returns its last intent, or null when it was empty, so
     * a later call never sees older intents.
     */
    private Intent lastService() {
        Intent intent;
        Intent last = null;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            last = intent;
        }
        return last;
    }
}
