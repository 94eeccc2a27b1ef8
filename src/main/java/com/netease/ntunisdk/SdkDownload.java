/*
 * Adapts SdkBase for the "download" channel with no real login, order or account work. init
 * reports completion at once, the session and uid getters read the SESSION and UIN properties only
 * while hasLogin() is true, and both version getters return the same constant.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

public class SdkDownload extends SdkBase {
	private static final String VER = "1.2.3"; //sdk version
	private static final String TAG  = "SdkDownload";
	private static final String CHANNEL = "download";
	private Context mContext = null;

	public SdkDownload(Context ctx) {
		super(ctx);
 

		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);

	}

	@Override
	public void init(OnFinishInitListener initListner) {
		UniSdkUtils.d(TAG, "init");
		// The listener is called synchronously, so its callback runs before init returns.
		initListner.finishInit(2);
	}

	@Override
	public void login() {
	}
 
	@Override
	public String getLoginSession() {
		
		// Returns "not_login" when logged out, while getLoginUid returns an empty string in that
		// case.
		return (hasLogin() ? getPropStr("SESSION") : "not_login");
	}

	@Override
	public String getLoginUid() {
		return (!hasLogin() ? "" : getPropStr("UIN"));
	}

	@Override
	public void checkOrder(OrderInfo argInfo) {
 
	}

	@Override
	public void logout() {
	}

	@Override
	public void openManager() {
	}

	@Override
	public void upLoadUserInfo() {
	}

	@Override
	public void extendFunc(String argInfo) {

	}


	private boolean checkCtx() {
		return ((myCtx != null) && (myCtx instanceof Activity));
	}

	@Override
	public String getSDKVersion() {
		return VER;
	}

	@Override
	public String getUniSDKVersion() {
		return VER;
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}


}
