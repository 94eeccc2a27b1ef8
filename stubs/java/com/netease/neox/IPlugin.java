package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Stand-in for the game engine's plugin interface, which the engine hands in at run time: the
 * twelve calls its plugins implement.
 */
public interface IPlugin
{
    String getName();

    void onCreate(Activity context, Bundle savedInstanceState);

    void onPause(Activity context);

    void onStop(Activity context);

    void onResume(Activity context);

    void onRestart(Activity context);

    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(Activity context, boolean hasFocus);

    void onConfigurationChanged(Activity context, Configuration newConfig);

    void onNewIntent(Activity context, Intent intent);

    void onSaveInstanceState(Activity context, Bundle outState);

    void onBackPressed(Activity context);
}
