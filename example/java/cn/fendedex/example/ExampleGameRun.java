/*
 * Runs ExampleGameActivity under Robolectric against an in-process StubSdkServer built from the
 * stubs folders. The server's url is published as the fendedex.sdk.server system property before
 * the activity exists, so the SDK's init already sees it. After setup the test idles the main
 * looper until the SDK has asked to start an activity, then builds that login page from the
 * recorded intent, prints its loaded url, and pauses and resumes the game. The server is stopped
 * in finally even when a step throws.
 */
package cn.fendedex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import cn.fendedex.sdk.SdkTestBase;
import cn.fendedex.sdk.activity.SdkWebActivityTranslucent;
import cn.fendedex.stub.StubSdkServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * EXAMPLE: the device's part under Robolectric for ExampleGameActivity: the SD card mounted, the stub
 * SDK server started and named by fendedex.sdk.server, the main looper idled so callbacks arrive, and
 * the activity the SDK asks for built from the intent it records.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void play() throws Exception {
        // External storage is marked mounted before the game starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubSdkServer server = new StubSdkServer(0, new File("stubs/data"), new File("stubs/packages"));
        server.start();
        System.setProperty("fendedex.sdk.server", server.url());
        ExampleGameActivity.print("stub SDK server at " + server.url());
        Application device = RuntimeEnvironment.getApplication();
        try {
            ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            // idleUntil polls for up to 15 seconds, which gives the init callback time to reach
            // its login call and record a started activity.
            SdkTestBase.idleUntil(() -> shadowOf(device).peekNextStartedActivity() != null);
            Intent page = shadowOf(device).getNextStartedActivity();
            SdkWebActivityTranslucent login = Robolectric.buildActivity(SdkWebActivityTranslucent.class, page).setup().get();
            ExampleGameActivity.print("login page opened: " + shadowOf(SdkTestBase.webView(login)).getLastLoadedUrl());
            // Lets work the login page queued on the main looper run before the game is paused and
            // resumed.
            SdkTestBase.idle();
            game.pause().resume();
        } finally {
            server.stop();
        }
    }
}
