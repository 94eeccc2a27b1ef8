/*
 * Plugin that hands out InsightARPlayer instances bound to the activity stored by onCreate; its
 * other lifecycle hooks do nothing. onCreate must run before createInsightARPlayer, or the player
 * gets a null activity.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class PluginInsightARPlayer implements IPlugin
{
    private Activity m_context = null;
    /**
     * Set by createInsightARPlayer; destroyInsightARPlayer acts on the most recent one.
     */
    InsightARPlayer m_player;

    @Override
    public String getName()
    {
        return "insightar";
    }

    @Override
    public void onCreate(Activity context, Bundle savedInstanceState)
    {
        m_context = context;
    }

    @Override
    public void onPause(Activity context)
    {
    }

    @Override
    public void onStop(Activity context)
    {
    }

    @Override
    public void onResume(Activity context)
    {
    }

    @Override
    public void onRestart(Activity context)
    {
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus)
    {
    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration newConfig)
    {
    }

    @Override
    public void onNewIntent(Activity context, Intent intent)
    {
    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle outState)
    {
    }

    @Override
    public void onBackPressed(Activity context)
    {
    }
    
    public InsightARPlayer createInsightARPlayer()
    {
        m_player = new InsightARPlayer(this.m_context);
        return m_player;
    }

    public void destroyInsightARPlayer(){
        // Needs a prior createInsightARPlayer; clears the player's handle and stops its session,
        // and the reference is kept.
        m_player.destroy();
    }
}
