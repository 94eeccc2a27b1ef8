package com.netease.ntunisdk.base;

/**
 * Stand-in for the channel SDK framework's init listener.
 */
public interface OnFinishInitListener {
	void finishInit(int code);
}
