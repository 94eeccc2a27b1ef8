/*
 * Tests PluginInsightARPlayer and InsightARPlayer with the NeoX library loaded. Before each test,
 * System.out is redirected into a buffer and the plugin is created on a Robolectric activity;
 * afterwards stdout is restored. Lines such as "NeoX[7] tracking state 5" are read from that
 * buffer. Assertions check what the player hands the engine during a full run, and that errors
 * pass only while the handle is non-zero.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.insightar.ARDevice;
import com.netease.insightar.InsightARSession;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InsightARPlayerTest {
    static {
        System.loadLibrary("NeoX");
    }

    private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PluginInsightARPlayer plugin = new PluginInsightARPlayer();

    @Before
    public void captureEngine() {
        // Autoflush puts each line in the buffer as soon as it is printed, so waitFor can see it.
        System.setOut(new PrintStream(engine, true));
        plugin.onCreate(activity, null);
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    private String engine() throws Exception {
        return engine.toString("UTF-8");
    }

    @Test
    public void pluginCreatesAndDestroysPlayersOnItsActivity() throws Exception {
        assertEquals("insightar", plugin.getName());
        InsightARPlayer player = plugin.createInsightARPlayer();
        Field context = InsightARPlayer.class.getDeclaredField("m_context");
        context.setAccessible(true);
        assertSame(activity, context.get(player));

        // StartAR gets a path that does not exist, and destroying the player through the plugin
        // resets its handle to 0.
        player.setHandle(3);
        player.StartAR("/no/such/config");
        plugin.destroyInsightARPlayer();
        Field handle = InsightARPlayer.class.getDeclaredField("m_handle");
        handle.setAccessible(true);
        assertEquals(0L, handle.get(player));
        // Only checks that a session can be constructed.
        new InsightARSession();
    }

    @Test
    public void playerHandsTrackingFramesPoseParamsAndHitTestsToTheEngine() throws Exception {
        ARDevice.install(activity);
        InsightARPlayer player = plugin.createInsightARPlayer();
        player.setHandle(7);
        player.StartAR(ARDevice.config("card"));
        // Blocks until the engine reports tracking state 4, then feeds two IMU samples 10 ms
        // apart.
        ARDevice.waitFor(() -> engine.toString().contains("tracking state 4"));
        ARDevice.sample(activity, 1_000_000_000L, 0f, 0f, 1f);
        ARDevice.sample(activity, 1_010_000_000L, 0f, 0f, 1f);
        // Hit tests at the centre of a 1280x720 frame, at x = −1, and again after the camera has
        // closed.
        player.GetLastHitTest(640, 360);
        player.GetLastHitTest(-1, 360);
        player.Reset(ARDevice.config("card"));
        player.StopAR();
        ARDevice.waitForCameraClosed();
        player.GetLastHitTest(640, 360);

        String lines = engine();
        // The buffer of 3686400 bytes is 1280 × 720 × 4, four bytes per pixel.
        assertTrue(lines, lines.contains("NeoX[7] update 1280x720 buffer 3686400 first pixel 0,0,0,0"));
        assertTrue(lines, lines.contains("NeoX[7] tracking state 5"));
        assertTrue(lines, lines.contains("NeoX[7] pose translation 0,0,0 quaternion 0,0,0,1"));
        // 77.3196 matches the 77.32 horizontal FOV that Camera2InterfaceTest expects for a
        // 1280x720 preview.
        assertTrue(lines, lines.contains("NeoX[7] param 1280x720 fov 77.3196,0 focal length 0,0 orientation 3"));
        assertTrue(lines, lines.contains("NeoX[7] hit test card type 0 valid 1 center 640,360,0"));
        // There is exactly one hit test line: the in-frame query during tracking reaches the
        // engine, while the x = −1 query and the one after stop do not.
        assertEquals(lines, lines.indexOf("hit test"), lines.lastIndexOf("hit test"));
    }

    @Test
    public void errorsReachTheEngineOnlyWhileItHasAHandle() throws Exception {
        InsightARPlayer player = plugin.createInsightARPlayer();
        player.setHandle(9);
        player.StartAR("/no/such/config");
        player.StopAR();
        player.setHandle(0);
        player.StartAR("/no/such/config");
        player.StopAR();

        String lines = engine();
        // With handle 9 the missing config gives error 11; with handle 0 no error line appears.
        assertTrue(lines, lines.contains("NeoX[9] error 11"));
        assertFalse(lines, lines.contains("NeoX[0] error"));
    }
}
