/*
 * Sets up a crash handler when the activity is created and exposes helpers that read or change its
 * shared default upload entity and post extra reports. onCreate reads three optional string
 * resources by name, falling back to built-in values, puts the URL, project and key on the default
 * entity, registers a crash callback, and starts handling last. At crash time the callback asks
 * native code for file paths and attaches each file that exists. The remaining lifecycle hooks do
 * nothing.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.DeviceInfo;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;

import java.io.File;
import java.util.Map;

public class PluginCrashHunter implements IPlugin
{
    /**
     * Implemented in native code; returns paths of files to attach, and a null or empty array
     * attaches nothing.
     */
    public native static String[] NativeOnCrash();
    
	public PluginCrashHunter()
	{
	}
	
	@Override
	public String getName()
	{
		return "crashhunter";
	}

	@Override
	public void onCreate(final Activity context, Bundle savedInstanceState)
	{
	    AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
	    MyNetworkUtils networkutils = ach.getNetworkUtils();
	    
	    MyPostEntity defaultEntity = networkutils.getDefaultPostEntity();
	    
	    int id = 0;
	    
	    String projectname = "unknown";
        // getIdentifier returns 0 when the app defines no such string, so the default stays; id is
        // reused for each lookup.
        id = context.getResources().getIdentifier("nxcrashhunter_project", "string", context.getPackageName());
        if (id != 0)
        {
            projectname = context.getString(id);
        }
        
        String appkey = "invalid";
        id = context.getResources().getIdentifier("nxcrashhunter_appkey", "string", context.getPackageName());
        if (id != 0)
        {
            appkey = context.getString(id);
        }
        
        String url = "https://crashreport.example/upload";
        id = context.getResources().getIdentifier("nxcrashhunter_url", "string", context.getPackageName());
        if (id != 0)
        {
            url = context.getString(id);
        }
        // The resource value, when present, replaces the built-in upload URL.
        defaultEntity.setURL(url);
        
        defaultEntity.setParam("project", projectname);
        defaultEntity.setParam("appkey", appkey);
        
        // Only the project name is logged; the key is masked.
        Log.e("Start CrashHunter", "Game " + projectname + ",  Key: ***");
        
        ach.setCallBack(new MyCrashCallBack() {
            @Override
            public void crashCallBack() {
                // ask native code for extra files to attach to the crash report
                String[] fileList = NativeOnCrash();
                if(fileList != null && fileList.length > 0 )
                {
                    // Fetched again from the singleton at crash time rather than captured from
                    // onCreate.
                    String identity = AndroidCrashHandler.getInstance().getCrashIdentity();
                    MyPostEntity ent = AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity();
                    for(String filename : fileList)
                    {
                        File file = new File(filename);
                        // Missing paths are skipped. For identity abc and /sdcard/log.txt the
                        // upload name is abc_log.txt.other.
                        if(file.exists())
                        {
                            String newfilename = identity + "_" + file.getName() + ".other";
                            ent.setFile(file, newfilename, "text/plain");
                        }
                    }

                }
            }
        });
        
	    // Started after the URL, params and callback are set on the handler.
	    ach.startCrashHandle(context);
	}

	/**
	 * This hook and the ones below are left empty; only onCreate does work.
	 */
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
	
    public void setGameVersion(final String version)
    {
        AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
        ach.setResVersion(version);
    }
	
    public void setParam(final String key, final String value)
    {
        AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
        MyNetworkUtils networkutils = ach.getNetworkUtils();
        
        MyPostEntity defaultEntity = networkutils.getDefaultPostEntity();
        // Changes the shared default entity, which postScriptError and postHunterMessage pass to
        // the MyPostEntity constructor.
        defaultEntity.setParam(key, value);
    }
    
    public String getParam(final String key)
    {
        AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
        MyNetworkUtils networkutils = ach.getNetworkUtils();
        
        MyPostEntity defaultEntity = networkutils.getDefaultPostEntity();
        // The cast assumes the stored value is a String.
        return (String) defaultEntity.getParams().get(key);
    }
    
    public void postScriptError(final String identify, final String buf)
    {
        AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
        MyNetworkUtils netutils = ach.getNetworkUtils();
        
        // Starts from the default entity; identify names the attachment, so identify e1 sends buf
        // as e1.script through postScriptError.
        MyPostEntity entity = new MyPostEntity(netutils.getDefaultPostEntity());
        entity.setParam("identify", identify);
        entity.setFile(buf, identify+".script", "text/plain");
        
        netutils.postScriptError(entity);
    }
    
    public void postHunterMessage(final String identify, final String buf)
    {
        AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
        MyNetworkUtils netutils = ach.getNetworkUtils();
        
        // Same as postScriptError but tags error_type OTHER, names the file identify.other and
        // sends it through post.
        MyPostEntity entity = new MyPostEntity(netutils.getDefaultPostEntity());
        entity.setParam("identify", identify);
        entity.setParam("error_type", "OTHER");
        entity.setFile(buf, identify+".other", "text/plain");
        
        netutils.post(entity);
    }
    
    public String getDeviceInfo(final String key){
    	Map<String, String> infos = DeviceInfo.getInstance().getDeviceInfo();
    	// Scans keys with equals and returns the first match's value; no match, including a null
    	// key, returns null.
    	for (Object k : infos.keySet()) {  
    	    if(k.equals(key)){
    	    	return infos.get(k);
    	    }
    	}  
    	return null;
    }
    
}
