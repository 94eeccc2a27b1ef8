package com.netease.ntunisdk.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the channel SDK framework's base class: a property store and a login state that
 * only the caller's own setLoginState changes; no real sign-in or billing.
 */
public abstract class SdkBase {
	protected Context myCtx;
	private final Map<String, String> props = new HashMap<>();
	private boolean loggedIn = false;

	public SdkBase(Context ctx) {
		myCtx = ctx;
	}

	public void setPropInt(String key, int value) {
		props.put(key, String.valueOf(value));
	}

	public int getPropInt(String key, int defaultValue) {
		String value = props.get(key);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	public void setPropStr(String key, String value) {
		props.put(key, value);
	}

	public String getPropStr(String key) {
		return props.get(key);
	}

	public void setLoginState(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean hasLogin() {
		return loggedIn;
	}

	public abstract void init(OnFinishInitListener initListener);

	public abstract void login();

	public abstract String getLoginSession();

	public abstract String getLoginUid();

	public abstract void checkOrder(OrderInfo orderInfo);

	public abstract void logout();

	public abstract void openManager();

	public abstract void upLoadUserInfo();

	public abstract void extendFunc(String info);

	public abstract String getSDKVersion();

	public abstract String getUniSDKVersion();

	public abstract String getChannel();
}
