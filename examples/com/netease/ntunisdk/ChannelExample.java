package com.netease.ntunisdk;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The channel SDK framework's part: creates the channel on an activity, initialises it and reads
 * its answers before and after a login through the framework's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {
    @Test
    public void run() {
        SdkDownload sdk = new SdkDownload(Robolectric.buildActivity(Activity.class).setup().get());
        sdk.init(code -> System.out.println("channel: finishInit(" + code + ")"));
        print(sdk);

        sdk.setPropStr("SESSION", "session-42");
        sdk.setPropStr("UIN", "player-42");
        sdk.setLoginState(true);
        System.out.println("channel: logged in through the framework");
        print(sdk);
    }

    private static void print(SdkDownload sdk) {
        System.out.println("channel: session=" + sdk.getLoginSession() + " uid=\"" + sdk.getLoginUid() + "\" sdkVersion="
                + sdk.getSDKVersion() + " uniSdkVersion=" + sdk.getUniSDKVersion() + " channel=" + sdk.getChannel());
    }
}
