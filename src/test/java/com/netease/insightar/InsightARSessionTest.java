/*
 * Tests InsightARSession on the Robolectric device ARDevice sets up: the permission check, opening
 * the camera, marker tracking from IMU samples, hit tests, reset, stop and restart, error
 * reporting and autofocus. Results come in after the camera opens, so the tests poll with
 * ARDevice.waitFor. The after-hook stops any session still held and waits for the camera to close,
 * because a close that has not run leaves the shared CameraInterface's lock taken and the next
 * test's stop blocks. Private members are reached by reflection.
 */
package com.netease.insightar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;

import com.netease.insightar.ar.InsightARAnchorData;
import com.netease.insightar.ar.InsightARError;
import com.netease.insightar.ar.InsightARMessage;
import com.netease.insightar.ar.InsightARResult;
import com.netease.insightar.callback.InsightARInputCallback;
import com.netease.insightar.callback.OnInsightARCallback;
import com.netease.insightar.input.CameraInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsightARSessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder listener = new Recorder();
    private InsightARSession session;

    /**
     * Synchronized so the test's reads through reached and last do not race callbacks that may
     * come from other threads.
     */
    static class Recorder implements OnInsightARCallback {
        final List<InsightARResult> results = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        final List<InsightARMessage> events = new ArrayList<>();

        public synchronized void onTracking(InsightARResult result) {
            results.add(result);
        }

        public synchronized void onARError(int type, String info) {
            errors.add(type + " " + info);
        }

        public synchronized void on3DEventMessage(InsightARMessage message) {
            events.add(message);
        }

        /**
         * True if any result so far had this state, even if later results moved on.
         */
        synchronized boolean reached(int state) {
            for (InsightARResult result : results) {
                if (result.state == state) return true;
            }
            return false;
        }

        /**
         * Throws IndexOutOfBoundsException when no result has arrived.
         */
        synchronized InsightARResult last() {
            return results.get(results.size() - 1);
        }
    }

    @After
    public void stop() throws InterruptedException {
        // Tests that stop and drop their session set it to null, so it is not stopped twice.
        if (session != null) session.iarStop();
        ARDevice.waitForCameraClosed();
    }

    private void start(String config) {
        session = new InsightARSession();
        session.registerInsightARListener(listener);
        session.iarInit(app, config);
    }

    /**
     * Waits for state 4, the camera-opened result, then sends two IMU samples 10 ms apart, at
     * 1.000 s and 1.010 s in nanoseconds.
     */
    private void startTracking(String marker) throws Exception {
        ARDevice.install(app);
        start(ARDevice.config(marker));
        ARDevice.waitFor(() -> listener.reached(4));
        ARDevice.sample(app, 1_000_000_000L, 0f, 0f, 9.81f);
        ARDevice.sample(app, 1_010_000_000L, 0f, 0f, 9.81f);
    }

    private SensorManager sensors() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    @Test
    public void checkPermissionAnswersOneWithoutTheCameraPermission() {
        assertEquals(1, InsightARSession.checkPermission(app));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(0, InsightARSession.checkPermission(app));
    }

    @Test
    public void startOpensTheCameraThenTracksTheMarkerFromTheFirstSample() throws Exception {
        startTracking("card_of_hearts");

        // The opening result picks 1280x720 from ARDevice's sizes, and its fov follows from focal
        // length 4.0 and sensor width 6.4: 2 × atan(3.2 / 4) = 2 × 38.66 = 77.32 degrees.
        InsightARResult opened = listener.results.get(0);
        assertEquals(4, opened.state);
        assertEquals(1280, opened.param.width);
        assertEquals(720, opened.param.height);
        assertEquals(77.32f, opened.param.fov[0], 0.01f);
        assertEquals(3, opened.param.orientation);
        InsightARResult tracking = listener.last();
        assertEquals(5, tracking.state);
        // An identity rotation: three zeros then a last component of 1.
        assertArrayEquals(new float[]{0, 0, 0, 1}, tracking.camera.quaternion_u3d, 0);
        // Exactly one new-marker event, naming the marker that ARDevice.config writes on the
        // config's first line.
        assertEquals(1, listener.events.size());
        assertEquals(InsightARMessage.EVENT_NEW_MARKER, listener.events.get(0).type);
        assertArrayEquals(new String[]{"card_of_hearts"}, listener.events.get(0).params);
        // Sensor listeners stay registered while running; after iarStop they must be gone.
        assertFalse(shadowOf(sensors()).getListeners().isEmpty());
    }

    @Test
    public void anEmptyPathStartsNothingAndOnlyOneSessionRunsAtATime() throws Exception {
        ARDevice.install(app);
        // An empty path gives no result, and since nothing started, constructing another session
        // still works.
        start("");
        assertTrue(listener.results.isEmpty());
        new InsightARSession();

        session.iarInit(app, ARDevice.config("card"));
        // While a session runs, constructing a second one throws IllegalAccessError; iarStop frees
        // the slot.
        assertThrows(IllegalAccessError.class, InsightARSession::new);
        session.iarStop();
        new InsightARSession();
    }

    @Test
    public void hitTestAnswersOnlyInsideTheFrameWhileTracking() throws Exception {
        ARDevice.install(app);
        start(ARDevice.config("card"));
        ARDevice.waitFor(() -> listener.reached(4));
        // State 4 alone gives no hit; samples must come first.
        assertNull(session.iarGetLastHitTest(100, 200));

        ARDevice.sample(app, 1_000_000_000L, 0f, 0f, 1f);
        ARDevice.sample(app, 1_010_000_000L, 0f, 0f, 1f);
        // A hit at (100, 200) gives a type 0 anchor centred there, with the same x and y in the
        // matrix's translation slots, indexes 12 and 13.
        InsightARAnchorData hit = session.iarGetLastHitTest(100, 200);
        assertEquals("card", hit.identifier);
        assertEquals(0, hit.type);
        assertArrayEquals(new float[]{100, 200, 0}, hit.center, 0);
        assertEquals(100f, hit.transform[12], 0);
        assertEquals(200f, hit.transform[13], 0);
        // A 1280-wide frame takes x from 0 to 1279, so x = 1280 misses, as does y = -1.
        assertNull(session.iarGetLastHitTest(1280, 200));
        assertNull(session.iarGetLastHitTest(100, -1));
    }

    @Test
    public void resetGoesBackToDetectingAndStopEndsCameraImuAndListeners() throws Exception {
        startTracking("card");
        session.iarReset(ARDevice.config("spade"));
        // After reset, hit tests answer null again until new samples come in.
        assertNull(session.iarGetLastHitTest(10, 10));

        ARDevice.sample(app, 1_020_000_000L, 0f, 0f, 1f);
        // One sample is enough for a new-marker event naming the reset config's marker.
        assertEquals("spade", listener.events.get(listener.events.size() - 1).params[0]);

        session.iarStop();
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
        ARDevice.waitForCameraClosed();
        session.unregiseterInsightARListener(listener);
        // Dropping the session lets the after-hook skip iarStop, and a new session can be built
        // because stop freed the slot.
        session = null;
        new InsightARSession();
    }

    @Test
    public void theCameraOpensAgainAfterAnErrorAndTheSessionStartsAgainAfterAStop() throws Exception {
        startTracking("card");
        // Calls the session's own input callback to feed a camera error, which must close the
        // camera.
        Field input = InsightARSession.class.getDeclaredField("mDataCallback");
        input.setAccessible(true);
        ((InsightARInputCallback) input.get(session)).onCameraError(1);
        ARDevice.waitForCameraClosed();
        Method startCamera = InsightARSession.class.getDeclaredMethod("startCamera", Context.class, boolean.class, int.class, int.class);
        startCamera.setAccessible(true);
        // startCamera returns 0 and opens the camera again at 1280x720.
        assertEquals(0, startCamera.invoke(session, app, false, 1280, 720));
        ARDevice.waitFor(() -> CameraInterface.getInstance().isCameraWorking() == CameraInterface.CAMERA_OPENNED);

        session.iarStop();
        ARDevice.waitForCameraClosed();
        Recorder again = new Recorder();
        // The same session object starts again after a stop; a Recorder registered after iarInit
        // still sees state 5.
        session.iarInit(app, ARDevice.config("spade"));
        session.registerInsightARListener(again);
        ARDevice.waitFor(() -> CameraInterface.getInstance().isCameraWorking() == CameraInterface.CAMERA_OPENNED);
        ARDevice.sample(app, 2_000_000_000L, 0f, 0f, 1f);
        ARDevice.sample(app, 2_010_000_000L, 0f, 0f, 1f);
        assertTrue(again.reached(5));
    }

    @Test
    public void configCameraAndSensorErrorsReachOnARError() throws Exception {
        // A missing config file gives error 11 and registers no sensor listeners.
        start("/no/such/config");
        assertEquals("11 " + InsightARError.getErrorMessage(11), listener.errors.get(0));
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
        session.iarStop();

        listener.errors.clear();
        // With no ARDevice.install this run has no camera permission, camera or sensors; errors 2
        // then 7 arrive in that order.
        start(ARDevice.config("card"));
        assertEquals("2 " + InsightARError.getErrorMessage(2), listener.errors.get(0));
        assertEquals("7 " + InsightARError.getErrorMessage(7), listener.errors.get(1));
    }

    @Test
    public void trackingStates3_6And10AlsoReachEveryListenersOnARError() throws Exception {
        session = new InsightARSession();
        Recorder second = new Recorder();
        session.registerInsightARListener(listener);
        session.registerInsightARListener(second);
        // Registered twice, yet gets each of the five results once.
        session.registerInsightARListener(listener);
        Method update = InsightARSession.class.getDeclaredMethod("onARUpdate", InsightARResult.class);
        update.setAccessible(true);
        int[][] stateAndReason = {{3, 1}, {5, 0}, {6, 17}, {7, 16}, {10, 10}};
        for (int[] pair : stateAndReason) {
            InsightARResult result = new InsightARResult();
            result.state = pair[0];
            result.reason = pair[1];
            update.invoke(session, result);
        }

        for (Recorder recorder : new Recorder[]{listener, second}) {
            assertEquals(5, recorder.results.size());
            // Only states 3, 6 and 10 reach onARError, with the reason as the error type; states 5
            // and 7 do not.
            assertEquals(List.of("1 " + InsightARError.getErrorMessage(1), "17 " + InsightARError.getErrorMessage(17),
                    "10 " + InsightARError.getErrorMessage(10)), recorder.errors);
        }
    }

    @Test
    public void cameraAutoFocusFollowsTheEngine() throws Exception {
        startTracking("card");
        CameraInterface camera = CameraInterface.getInstance();
        ARDevice.waitFor(() -> camera.isCameraWorking() == CameraInterface.CAMERA_OPENNED);
        Method autoFocus = InsightARSession.class.getDeclaredMethod("setCameraAutoFocus", boolean.class);
        autoFocus.setAccessible(true);
        Field mode = CameraInterface.class.getDeclaredField("isAutoFocusMode");
        mode.setAccessible(true);

        // The flag on the shared CameraInterface must follow each call.
        autoFocus.invoke(session, false);
        assertFalse((Boolean) mode.get(camera));
        autoFocus.invoke(session, true);
        assertTrue((Boolean) mode.get(camera));
    }
}
