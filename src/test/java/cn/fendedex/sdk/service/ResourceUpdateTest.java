/*
 * Tests how the SDK takes up a newer resource package, using Robolectric. A zip is placed in the
 * base class's packages folder and offered when the SDK initialises. The test runs the
 * DownloadService that init started, checks what was recorded in SdkDatabase, and watches each
 * reopened login page decide whether to unpack the package into GlobalState.htmlDir. The helpers
 * build marked packages, read back the unpacked user.html, and repeat the login call. The second
 * test checks that a recorded package that is absent or cut short leaves the current template and
 * version alone.
 */
package cn.fendedex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import cn.fendedex.sdk.FendedexSDK;
import cn.fendedex.sdk.SdkTestBase;
import cn.fendedex.sdk.activity.SdkWebActivityTranslucent;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.vo.TimedLabel;
import cn.fendedex.sdk.storage.SdkDatabase;
import cn.fendedex.sdk.util.FileUtil;
import cn.fendedex.sdk.util.SdkPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** update.check after init, DownloadService (update.down), the database, the next login page. */
public class ResourceUpdateTest extends SdkTestBase {

    /**
     * Both pages carry the marker inside an HTML comment, so reading user.html later shows whether
     * the template came from this package. The name's digits match the version 11 that the test
     * later expects to see stored.
     */
    private void writePackage(String name, String marker) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(packages, name)))) {
            for (String page : new String[] {"user.html", "pay.html"}) {
                zip.putNextEntry(new ZipEntry(page));
                zip.write(("<html><!-- " + marker + " --></html>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }

    /**
     * Reads the user.html that is currently unpacked, as UTF-8; it throws if the file is not
     * there.
     */
    private static String userPage() throws Exception {
        return new String(Files.readAllBytes(new File(GlobalState.htmlDir, "user.html").toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Each call goes through login again, so the step that prepares the page runs once more.
     */
    private void openLoginPageAgain() {
        FendedexSDK.getInstance().login(app, new Calls<>());
        startNext(SdkWebActivityTranslucent.class);
    }

    @Test
    public void aNewerPackageIsDownloadedStoredAndUpgradesTheNextLoginPageOnlyOnce() throws Exception {
        writePackage("sdk_resources_11.zip", "v11");
        initSdk();
        // Waits until init has started a service, which only happens once a newer package has been
        // reported.
        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        // getNextStartedService removes the intent from the queue, so it is taken only once here.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());

        openLoginPageAgain(); // the first page comes from the bundled assets
        assertFalse(userPage().contains("v11"));
        assertEquals(10, SdkPrefs.getResourceVersion());

        // Robolectric does not run the service's work on its own, so onHandleIntent is called
        // directly and the download finishes before the next assertion.
        Robolectric.buildService(DownloadService.class, download).create().get().onHandleIntent(download);
        assertTrue(new File(GlobalState.resourceDir, "sdk_resources_11.zip").isFile());
        TimedLabel stored = SdkDatabase.getSdkResource();
        assertEquals(11, stored.getVersion());
        assertEquals("sdk_resources_11.zip", stored.getFileName());

        // The stored package is newer than version 10, so it is unpacked now and the preference is
        // raised to 11.
        openLoginPageAgain();
        assertTrue(userPage().contains("v11"));
        assertEquals(11, SdkPrefs.getResourceVersion());

        // Overwrites the page with a known text; unpacking again would replace it.
        Files.write(new File(GlobalState.htmlDir, "user.html").toPath(), "local".getBytes(StandardCharsets.UTF_8));
        openLoginPageAgain();
        assertEquals("the same version is not unpacked again", "local", userPage());

        // The version preference is already 11, so the deleted template has to be rebuilt from the
        // downloaded zip rather than from the assets.
        FileUtil.deleteDir(GlobalState.htmlDir);
        openLoginPageAgain();
        assertTrue("a fresh template comes from the downloaded package", userPage().contains("v11"));
    }

    @Test
    public void aMissingOrDamagedPackageKeepsTheTemplateAndHidesTheSpinner() throws Exception {
        // The first opening builds the template from the bundled assets at version 10.
        openLoginPage(new Calls<>());
        Files.write(new File(GlobalState.htmlDir, "user.html").toPath(), "local".getBytes(StandardCharsets.UTF_8));
        // The database now points to version 11, but no such file exists on disk.
        TimedLabel newer = new TimedLabel();
        newer.setVersion(11);
        newer.setFileName("sdk_resources_11.zip");
        SdkDatabase.saveSdkResource(newer);

        openLoginPageAgain(); // named in the database, missing on the SD card
        // The newest dialog is taken to be the loading spinner; the wait passes only once the
        // failure path has hidden it.
        Dialog spinner = ShadowDialog.getLatestDialog();
        idleUntil(() -> !spinner.isShowing());

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("user.html"));
            // Random bytes barely compress, so the archive stays larger than the 10000 bytes kept
            // below. The fixed seed makes every run the same.
            byte[] page = new byte[20000];
            new Random(1).nextBytes(page);
            out.write(page);
        }
        new File(GlobalState.resourceDir).mkdirs();
        // Keeping only the first 10000 bytes leaves a zip whose entry is cut short.
        Files.write(new File(GlobalState.resourceDir, "sdk_resources_11.zip").toPath(), Arrays.copyOf(zip.toByteArray(), 10000));
        openLoginPageAgain(); // cut short
        // The damaged package changes neither the template nor the version.
        assertEquals("local", userPage());
        assertEquals(10, SdkPrefs.getResourceVersion());
    }
}
