/*
 * Runs the crash-hunter plugin under Robolectric and checks the uploads that a local HTTP receiver
 * gets from it. Each test opens the receiver on the port of the nxcrashhunter_url string resource.
 * It then replaces the default uncaught-exception handler with a recorder, and only after that
 * calls onCreate, because AndroidCrashHandler.startCrashHandle keeps the handler it replaces and
 * passes each crash on to it. stop closes the receiver and undoes the property and handler
 * changes, so no test sees another's state.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import com.netease.androidcrashhandler.AndroidCrashHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CrashReportReceiver;

@RunWith(RobolectricTestRunner.class)
public class PluginCrashHunterTest {
    static {
        System.loadLibrary("NeoX");
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PluginCrashHunter hunter = new PluginCrashHunter();
    /**
     * Read when JUnit builds the instance, which is before start replaces the handler, so stop can
     * put the original back.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Filled by the recording handler; it stays null unless a crash reaches that handler.
     */
    private final Throwable[] handedOn = new Throwable[1];
    private CrashReportReceiver receiver;

    @Before
    public void start() throws Exception {
        String url = activity.getString(activity.getResources().getIdentifier("nxcrashhunter_url", "string", activity.getPackageName()));
        receiver = new CrashReportReceiver(Uri.parse(url).getPort());
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        hunter.onCreate(activity, null);
    }

    @After
    public void stop() {
        receiver.stop();
        // Cleared so that a crash in a later test attaches none of these files.
        System.clearProperty("neox.crash.files");
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    /**
     * Fails unless exactly one upload arrived.
     */
    private CrashReportReceiver.Report onlyReport() {
        List<CrashReportReceiver.Report> reports = receiver.reports();
        assertEquals(1, reports.size());
        return reports.get(0);
    }

    @Test
    public void onCreateTakesUrlProjectAndAppkeyFromTheResources() {
        assertEquals("crashhunter", hunter.getName());
        assertEquals("game", hunter.getParam("project"));
        assertEquals("game-appkey", hunter.getParam("appkey"));
        assertEquals("http://127.0.0.1:18080/upload",
                AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().getURL());
    }

    @Test
    public void aCrashIsReportedWithTheEngineFilesThenHandedOn() throws Exception {
        File log = File.createTempFile("engine", ".log");
        log.deleteOnExit();
        Files.write(log.toPath(), "last frame 1234".getBytes());
        // A colon-separated list of paths. A temp file such as engine123.log should arrive as
        // <identity>_engine123.log.other, while the unreadable /no/such/file.log must leave no
        // <identity>_file.log.other.
        System.setProperty("neox.crash.files", log.getPath() + ":/no/such/file.log");
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // join returns only after the thread has died, and the default handler runs on that thread
        // before it dies, so the upload and the hand-on are finished before the assertions start.
        crashing.join();

        // AndroidCrashHandler sets a fresh random UUID for each crash it catches, so the identity
        // is read after the crash.
        String identity = AndroidCrashHandler.getInstance().getCrashIdentity();
        CrashReportReceiver.Report report = onlyReport();
        assertEquals("game", report.fields.get("project"));
        assertEquals(identity, report.fields.get("identify"));
        assertEquals("last frame 1234", report.files.get(identity + "_" + log.getName() + ".other"));
        assertFalse(report.files.containsKey(identity + "_file.log.other"));
        assertTrue(report.files.get(identity + ".trace").contains("IllegalStateException: boom"));
        assertEquals("boom", handedOn[0].getMessage());
    }

    @Test
    public void versionAndParamsAreKeptOnTheDefaultEntity() {
        hunter.setGameVersion("1.0.3");
        hunter.setParam("server", "s1");

        assertEquals("1.0.3", hunter.getParam("res_version"));
        assertEquals("s1", hunter.getParam("server"));
        assertNull(hunter.getParam("no_such_key"));
    }

    @Test
    public void hunterMessagesCarryTheDefaultsAndTheirFileButLeaveTheDefaultAlone() {
        hunter.setParam("server", "s1");
        hunter.postHunterMessage("msg-1", "slow frame");

        CrashReportReceiver.Report report = onlyReport();
        assertEquals("s1", report.fields.get("server"));
        assertEquals("msg-1", report.fields.get("identify"));
        assertEquals("OTHER", report.fields.get("error_type"));
        assertEquals("slow frame", report.files.get("msg-1.other"));
        // These stay null because the message report is expected to be built on a copy of the
        // defaults, not on the defaults themselves.
        assertNull(hunter.getParam("identify"));
        assertNull(hunter.getParam("error_type"));
    }

    @Test
    public void scriptErrorsAreMarkedAndCarryTheScript() {
        hunter.postScriptError("lua-7", "attempt to index a nil value");

        CrashReportReceiver.Report report = onlyReport();
        assertEquals("SCRIPT", report.fields.get("error_type"));
        assertEquals("lua-7", report.fields.get("identify"));
        assertEquals("attempt to index a nil value", report.files.get("lua-7.script"));
    }

    @Test
    public void deviceInfoReadsTheBuildAndKnowsNoOtherKey() {
        // The model must be the very same Build.MODEL string instance, sdk_int its decimal text,
        // and an unknown key gives null.
        assertSame(Build.MODEL, hunter.getDeviceInfo("model"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), hunter.getDeviceInfo("sdk_int"));
        assertNull(hunter.getDeviceInfo("battery"));
    }
}
