package com.netease.neox;

import android.app.Activity;

import com.netease.insightar.ARDevice;
import com.netease.insightar.InsightARSession;
import com.netease.insightar.ar.InsightARMessage;
import com.netease.insightar.ar.InsightARResult;
import com.netease.insightar.callback.OnInsightARCallback;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game engine's part for the AR player, on a device with the camera permission, a back camera
 * and the three IMU sensors (ARDevice): the plugin's player run on a marker config, a few sensor
 * events, a hit test, a reset and a stop. The engine's natives (libNeoX) and a listener on the
 * session print what they get.
 */
@RunWith(RobolectricTestRunner.class)
public class ARPlayerExample {
    static {
        System.loadLibrary("NeoX");
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ARDevice.install(activity);
        PluginInsightARPlayer plugin = new PluginInsightARPlayer();
        plugin.onCreate(activity, null);
        InsightARPlayer player = plugin.createInsightARPlayer();
        player.setHandle(7);
        player.StartAR(ARDevice.config("card_of_hearts"));
        Field field = InsightARPlayer.class.getDeclaredField("arSession");
        field.setAccessible(true);
        boolean[] opened = {false};
        ((InsightARSession) field.get(player)).registerInsightARListener(new OnInsightARCallback() {
            @Override
            public void onTracking(InsightARResult result) {
                opened[0] = true;
                System.out.println("listener: tracking state " + result.state + " camera " + result.param.width + "x"
                        + result.param.height + " fov " + result.param.fov[0] + " orientation " + result.param.orientation);
            }

            @Override
            public void onARError(int type, String info) {
                System.out.println("listener: error " + type + " " + info);
            }

            @Override
            public void on3DEventMessage(InsightARMessage message) {
                System.out.println("listener: event " + message.type + " " + String.join(",", message.params));
            }
        });

        ARDevice.waitFor(() -> opened[0]);
        for (int i = 0; i < 2; i++) {
            ARDevice.sample(activity, 1_000_000_000L + i * 10_000_000L, 0f, 0f, 9.81f);
        }
        player.GetLastHitTest(640, 360);
        player.Reset(ARDevice.config("card_of_spades"));
        System.out.println("example: reset to card_of_spades");
        ARDevice.sample(activity, 1_020_000_000L, 0f, 0f, 9.81f);
        player.StopAR();
        ARDevice.waitForCameraClosed();
        plugin.destroyInsightARPlayer();
        System.out.println("example: AR stopped, player destroyed");
    }
}
