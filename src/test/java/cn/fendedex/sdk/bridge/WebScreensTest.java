/*
 * Checks SdkWebActivity's behaviour around its WebView: the loading spinner, the progress bar
 * during http loads, and the error dialog on a load timeout. It also covers tel: links, saving and
 * restoring SDK state across recreation, and which page ActivityStack reports as current. payPage
 * logs in, opens the pay page through FendedexSDK.pay and builds the activity from the captured
 * intent, which it keeps in payIntent for building more pages. WebViewClient callbacks are called
 * directly, and anything that changes asynchronously is awaited with idleUntil.
 */
package cn.fendedex.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.fendedex.sdk.FendedexSDK;
import cn.fendedex.sdk.SDKOrientation;
import cn.fendedex.sdk.SdkTestBase;
import cn.fendedex.sdk.activity.SdkWebActivity;
import cn.fendedex.sdk.config.ActivityStack;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.vo.PaymentInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's web screens: spinner, progress bar, load errors, links, saved state. */
public class WebScreensTest extends SdkTestBase {

    /**
     * The pay page's intent, set by payPage and reused to build further pages or to recreate one.
     */
    private Intent payIntent;

    private ActivityController<SdkWebActivity> payPage() throws Exception {
        loggedIn(new Calls<>());
        GlobalState.payProcessing = false; // the login page was left open
        shadowOf(app).clearNextStartedActivities();
        // A backquote separates the coupon ids in this field; the restore test expects CP1002 at
        // index 1 of couponIdList.
        PaymentInfo info = new PaymentInfo(0, "", 6, 1, "role1", 0, "", "", "CP1001`CP1002", "");
        FendedexSDK.getInstance().pay(app, info, new Calls<>());
        // pay starts the page instead of returning it, so the started intent is captured and
        // Robolectric builds a live activity from it.
        payIntent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SdkWebActivity.class, payIntent).setup();
    }

    @Test
    public void spinnerShowsItsImagesAndHides() throws Exception {
        SdkWebActivity page = payPage().get();

        page.startSpinner("正在加载...");
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        List<ImageView> found = new ArrayList<>();
        // Collects the spinner's ImageViews in view-tree order, which is expected to be the
        // refresh image followed by the cancel image.
        views(spinner.getWindow().getDecorView(), ImageView.class, found);
        assertEquals(2, found.size());
        assertNotNull("loadrefresh.png", found.get(0).getBackground());
        assertNotNull("loadcancel.png", found.get(1).getBackground());

        page.stopSpinner();
        // The dialog may close asynchronously, so the test waits for it instead of checking at
        // once.
        idleUntil(() -> !spinner.isShowing());
    }

    @Test
    public void progressBarShowsWhileAnHttpPageLoads() throws Exception {
        SdkWebActivity page = payPage().get();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();

        // Only the callback runs and nothing is loaded, so the bar's visibility depends on
        // onPageStarted and onPageFinished alone.
        client.onPageStarted(page.webView, "http://127.0.0.1/page/a.html", null);
        idle();
        assertEquals(View.VISIBLE, ((WebBridge) page).progressBar.getVisibility());
        client.onPageFinished(page.webView, "http://127.0.0.1/page/a.html");
        idleUntil(() -> ((WebBridge) page).progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void aPageThatDoesNotLoadInTimeShowsTheErrorDialog() throws Exception {
        SdkWebActivity page = payPage().get();
        // Cuts the load timeout to 50 ms. Since no onPageFinished follows the start below, only
        // the timer can raise the dialog.
        page.timeoutMillis = 50;

        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, "http://127.0.0.1:9/slow.html", null);

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("网络加载较慢。如果有问题，请返回游戏后重试。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void telLinksOpenTheDialer() throws Exception {
        SdkWebActivity page = payPage().get();
        shadowOf(app).clearNextStartedActivities();

        // A tel: URL is handed to the dialer as ACTION_DIAL carrying the same data, read from the
        // activity's started intents.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "tel:10086");

        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void stateIsSavedAndRestoredWhenThePageIsRecreated() throws Exception {
        ActivityController<SdkWebActivity> page = payPage();
        String sid = GlobalState.sid;
        Bundle saved = new Bundle();
        page.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain(); // the system keeps the state parcelled while the process is gone
        // Round-tripping through a Parcel makes the saved values really serialise; the class
        // loader is needed to read PaymentInfo back out of the Bundle.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        saved = Bundle.CREATOR.createFromParcel(parcel);
        saved.setClassLoader(PaymentInfo.class.getClassLoader());

        // Clearing these globals proves the recreated page takes sid, the login flag, orientation
        // and the payment from the Bundle, not from leftovers.
        GlobalState.sid = null;
        GlobalState.loggedIn = false;
        GlobalState.orientation = null;
        GlobalState.paymentInfo = null;
        SdkWebActivity recreated = Robolectric.buildActivity(SdkWebActivity.class, payIntent).setup(saved).get();

        assertEquals(sid, GlobalState.sid);
        assertTrue(GlobalState.loggedIn);
        assertEquals(SDKOrientation.PORTRAIT, GlobalState.orientation);
        assertEquals("CP1002", GlobalState.paymentInfo.getCouponIdList().getString(1));
        assertTrue(shadowOf(recreated.webView).getLastLoadedUrl().contains("/pay.html"));
    }

    @Test
    public void dialogsGoToTheTopmostPageStillOpen() throws Exception {
        ActivityController<SdkWebActivity> first = payPage();
        ActivityController<SdkWebActivity> second = Robolectric.buildActivity(SdkWebActivity.class, payIntent).setup();
        ActivityController<SdkWebActivity> third = Robolectric.buildActivity(SdkWebActivity.class, payIntent).setup();

        // Destroying the two newer pages must take them off the stack, leaving the first page,
        // still open, as current.
        second.destroy();
        third.destroy();

        assertSame(first.get(), ActivityStack.current());
    }
}
