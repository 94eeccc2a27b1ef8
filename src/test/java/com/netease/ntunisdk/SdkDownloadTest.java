/*
 * Checks that the download-channel SDK, built on a Robolectric activity, reports init code 2 and
 * answers the framework's fixed queries, then reads session and uid from its SESSION and UIN
 * properties once the login state is set.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkDownloadTest {
    @Test
    public void answersTheFrameworkBeforeAndAfterLogin() {
        SdkDownload sdk = new SdkDownload(Robolectric.buildActivity(Activity.class).setup().get());
        // A one-element array lets the listener lambda write the code back; the assertion below
        // expects the listener to have run before init returns.
        int[] initCode = {0};
        sdk.init(code -> initCode[0] = code);

        assertEquals(2, initCode[0]);
        assertEquals(1, sdk.getPropInt("INNER_MODE_SECOND_CHANNEL", 0));
        assertEquals("not_login", sdk.getLoginSession());
        assertEquals("", sdk.getLoginUid());
        assertEquals("1.2.3", sdk.getSDKVersion());
        assertEquals("1.2.3", sdk.getUniSDKVersion());
        assertEquals("download", sdk.getChannel());

        sdk.setPropStr("SESSION", "session-1");
        sdk.setPropStr("UIN", "uid-1");
        sdk.setLoginState(true);
        assertEquals("session-1", sdk.getLoginSession());
        assertEquals("uid-1", sdk.getLoginUid());
    }
}
