/*
 * Tests background work in the SDK. Initialising must upload pending error logs and then remove
 * them. LogUploader must pick files up to its size cap and skip the file being written.
 * DateFormatter must place milliseconds after a named field of any length. SessionRefreshTask must
 * move lastLoginTime forward only while GlobalState.sid is still accepted. The tests share
 * SdkTestBase's fake server, global state and idle helpers, so asynchronous results are awaited
 * with idleUntil rather than asserted at once.
 */
package cn.fendedex.sdk.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.fendedex.sdk.SdkTestBase;
import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.log.LogFileWriter;
import cn.fendedex.sdk.log.LogType;
import cn.fendedex.sdk.util.DateFormatter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/** Error-log upload after init, and the session refresh timer's task. */
public class BackgroundJobsTest extends SdkTestBase {

    /**
     * Creates the error log directory if it is missing and writes a file of exactly the given
     * size, filled with the byte 'e', so a test controls how much each log adds toward the upload
     * limit.
     */
    private static File errorLog(String name, int bytes) throws Exception {
        File dir = new File(LogFileWriter.getDirectory(LogType.ERROR));
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] content = new byte[bytes];
        Arrays.fill(content, (byte) 'e');
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void initUploadsTheErrorLogsAndDeletesThem() throws Exception {
        idleUntil(() -> !LogUploader.uploading); // an earlier init's upload may still run
        // The name differs from LogFileWriter's current file name, so the uploader does not skip
        // this file as the one being written.
        File old = new File(LogFileWriter.getDirectory(LogType.ERROR), "error_200001010000.log");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "crash in level 3".getBytes(StandardCharsets.UTF_8));

        initSdk();

        idleUntil(() -> server.uploadedLog().contains("crash in level 3"));
        // The upload and the deletion are both asynchronous, so each gets its own wait: content
        // reaching the server does not yet mean the file is gone.
        idleUntil(() -> !old.exists());
    }

    @Test
    public void uploadSkipsTheFileBeingWrittenAndStopsAtTheSizeLimit() throws Exception {
        File dir = new File(LogFileWriter.getDirectory(LogType.ERROR));
        // listFiles returns null when the directory does not exist yet, hence the empty-array
        // fallback. Clearing leftovers keeps logs from earlier tests out of the size count.
        for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
            f.delete();
        }
        errorLog("error_200001010001.log", 60 * 1024);
        errorLog("error_200001010002.log", 60 * 1024);
        errorLog("error_200001010003.log", 60 * 1024);
        File current = errorLog(LogFileWriter.getFileName(LogType.ERROR), 10);

        List<File> chosen = LogUploader.collectLogFiles(dir.listFiles(), LogType.ERROR);

        // With three 60 KB files, an expected count of two means the file that takes the total
        // from 60 KB to 120 KB, past the 100 KB limit, is still taken, and collection stops there,
        // leaving the third for a later upload.
        assertEquals("100 KB a time: two 60 KB files", 2, chosen.size());
        assertFalse(chosen.contains(current));
        // deleteLogFiles removes only the listed files, so the current log must survive.
        LogUploader.deleteLogFiles(chosen);
        assertFalse(chosen.get(0).exists());
        assertTrue(current.exists());
    }

    @Test
    public void logTimesTakeTheirMillisecondsWhateverTheLengthOfANamedField() {
        // Seven milliseconds are set so that the '.fff' pattern below has to render as the
        // zero-padded '007'.
        Calendar may = new GregorianCalendar(2026, Calendar.MAY, 6, 10, 0, 0);
        may.set(Calendar.MILLISECOND, 7);
        assertEquals("May", DateFormatter.formatDate("MMMM", may.getTime()));
        // EEEE yields a full weekday name whose length varies, so only the suffix is checked,
        // confirming the milliseconds follow it correctly whatever that length.
        assertTrue(DateFormatter.formatDate("EEEE HH:mm:ss.fff", may.getTime()).toString().endsWith(" 10:00:00.007"));
    }

    @Test
    public void sessionRefreshExtendsAValidSessionOnly() throws Exception {
        loggedIn(new Calls<>());
        // Twenty minutes back, so a refresh moves lastLoginTime forward by a clear margin.
        long longAgo = System.currentTimeMillis() - 20 * 60 * 1000;

        LoginManager.lastLoginTime = longAgo;
        new SessionRefreshTask(1800).run();
        assertTrue("refreshed", LoginManager.lastLoginTime > longAgo);

        // With a sid the fake server does not recognise, the same task must leave lastLoginTime
        // exactly as it was.
        GlobalState.sid = "expired-sid";
        LoginManager.lastLoginTime = longAgo;
        new SessionRefreshTask(1800).run();
        assertEquals(longAgo, LoginManager.lastLoginTime);
    }
}
