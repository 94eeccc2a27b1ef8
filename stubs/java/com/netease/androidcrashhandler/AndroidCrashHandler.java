package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Replacement of the crash-report SDK (stubs/): catches uncaught exceptions, reports each crash
 * from the default entity with its stack trace as a file, then hands it to the handler that was
 * installed before.
 */
public class AndroidCrashHandler implements Thread.UncaughtExceptionHandler {
    private static AndroidCrashHandler sInstance;
    private final MyNetworkUtils networkUtils = new MyNetworkUtils();
    private MyCrashCallBack callBack;
    private Thread.UncaughtExceptionHandler previous;
    private String crashIdentity = "";

    public static synchronized AndroidCrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new AndroidCrashHandler();
        }
        return sInstance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    public void startCrashHandle(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public String getCrashIdentity() {
        return crashIdentity;
    }

    public void setResVersion(String version) {
        networkUtils.getDefaultPostEntity().setParam("res_version", version);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        crashIdentity = UUID.randomUUID().toString();
        if (callBack != null) {
            callBack.crashCallBack();
        }
        MyPostEntity report = new MyPostEntity(networkUtils.getDefaultPostEntity());
        report.setParam("identify", crashIdentity);
        report.setParam("error_type", "JAVA");
        report.setFile(Log.getStackTraceString(ex), crashIdentity + ".trace", "text/plain");
        networkUtils.post(report);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
