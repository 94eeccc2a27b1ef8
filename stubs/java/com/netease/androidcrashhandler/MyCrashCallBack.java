package com.netease.androidcrashhandler;

/**
 * Replacement of the crash-report SDK (stubs/): called when a crash is caught, before its report
 * is sent.
 */
public interface MyCrashCallBack {
    void crashCallBack();
}
