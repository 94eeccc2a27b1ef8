package com.netease.neox;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CrashReportReceiver;

/**
 * The game engine's part for the crash hunter: starts the plugin on an activity, sets its version
 * and a parameter, posts a script error and a hunter message, reads device facts, then lets an
 * uncaught exception end a thread. The receiver stand-in prints every report it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHunterExample {
    static {
        System.loadLibrary("NeoX");
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = activity.getString(activity.getResources().getIdentifier("nxcrashhunter_url", "string", activity.getPackageName()));
        CrashReportReceiver receiver = new CrashReportReceiver(Uri.parse(url).getPort());
        File log = File.createTempFile("engine", ".log");
        Files.write(log.toPath(), "engine log: last scene loaded".getBytes());
        System.setProperty("neox.crash.files", log.getPath());

        PluginCrashHunter hunter = new PluginCrashHunter();
        hunter.onCreate(activity, null);
        hunter.setGameVersion("1.0.3");
        hunter.setParam("server", "asia-1");
        System.out.println("crashhunter: getParam(server)=" + hunter.getParam("server") + " getParam(project)="
                + hunter.getParam("project"));
        hunter.postScriptError("script-1", "attempt to index a nil value");
        hunter.postHunterMessage("hunter-1", "frame took 300 ms");
        System.out.println("crashhunter: getDeviceInfo(model)=" + hunter.getDeviceInfo("model") + " getDeviceInfo(os_version)="
                + hunter.getDeviceInfo("os_version"));

        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("game thread crashed");
        });
        crashing.start();
        crashing.join();
        Thread.setDefaultUncaughtExceptionHandler(saved);
        System.out.println("crashhunter: the receiver got " + receiver.reports().size() + " reports");
        receiver.stop();
    }
}
