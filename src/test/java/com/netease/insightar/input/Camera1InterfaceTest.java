/*
 * Drives Camera1Interface against Robolectric's legacy camera shadow. addCamera registers camera 0
 * with chosen preview sizes, focus modes and view angles. Each test then starts the interface,
 * waits for InputRecorder's callbacks, and checks the chosen size, the cropped FOV, focus
 * switching, frame hand-off and shutdown. One test parks the camera handler behind a latch so that
 * a stop arrives before the open runs, and one runs without camera permission.
 */
package com.netease.insightar.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import com.netease.insightar.ARDevice;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/** Camera1Interface serves below API 22, so it is driven directly here. */
@RunWith(RobolectricTestRunner.class)
public class Camera1InterfaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Camera1Interface camera = new Camera1Interface();
    private final InputRecorder recorder = new InputRecorder();

    /**
     * Writes the settings through setParameters and releases the device, so the interface opens it
     * afresh and reads them back from the shadow.
     */
    private void addCamera(int[][] sizes, String horizontalAngle) {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera device = Camera.open(0);
        Camera.Parameters parameters = device.getParameters();
        ShadowCamera.ShadowParameters shadow = Shadow.extract(parameters);
        for (int[] size : sizes) {
            shadow.addSupportedPreviewSize(size[0], size[1]);
        }
        // No auto mode is listed, and that decides what cancleAutoFocus falls back to below.
        shadow.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_FIXED,
                Camera.Parameters.FOCUS_MODE_MACRO);
        parameters.set("horizontal-view-angle", horizontalAngle);
        parameters.set("vertical-view-angle", "45");
        device.setParameters(parameters);
        device.release();
    }

    @Test
    public void opensThePreviewSizeCropsTheFovAndStreamsFramesUntilStopped() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        addCamera(new int[][]{{1920, 1080}, {960, 720}, {640, 480}}, "60");
        camera.setPreviewCallback(recorder);
        // Asked for 1280x720, it picks 960x720 from these sizes. The open finishes asynchronously,
        // hence the wait for onCameraOpened.
        assertEquals(0, camera.startCamera(app, 1280, 720, false));
        ARDevice.waitFor(() -> recorder.opened);

        assertEquals(960, camera.getWidth());
        assertEquals(720, camera.getHeight());
        assertEquals(ImageFormat.NV21, camera.getImagePixelFormat());
        // The 60° horizontal angle is narrowed to the 4:3 preview: 2·atan(tan 30° · 0.75) ≈
        // 46.83°, where 0.75 is 4:3 over 16:9.
        assertEquals(46.83f, camera.getFOVX(), 0.01f);

        // The focus mode is visible only in the private parameters, which are read by reflection.
        Field params = Camera1Interface.class.getDeclaredField("mCameraParams");
        params.setAccessible(true);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, ((Camera.Parameters) params.get(camera)).getFocusMode());
        camera.cancleAutoFocus();
        assertEquals(Camera.Parameters.FOCUS_MODE_FIXED, ((Camera.Parameters) params.get(camera)).getFocusMode());
        // Once auto is supported, the same open-then-cancel sequence ends back on continuous video
        // instead of fixed, so cancel's result follows the modes supported at that moment.
        ShadowCamera.ShadowParameters focus = Shadow.extract(params.get(camera));
        focus.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_AUTO);
        camera.openAutoFocus();
        camera.cancleAutoFocus();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, ((Camera.Parameters) params.get(camera)).getFocusMode());

        double before = System.currentTimeMillis() / 1000.0;
        // Called directly with a null camera; the bytes pass through and the timestamp is
        // wall-clock seconds.
        camera.onPreviewFrame(new byte[]{5, 6, 7}, null);
        assertEquals(5, recorder.frames.get(0)[0]);
        assertTrue(recorder.times.get(0) >= before);

        // Stop returns 1 here and reports the disconnect asynchronously.
        assertEquals(1, camera.stopCamera());
        ARDevice.waitFor(() -> recorder.disconnected);
        assertEquals(CameraInterface.CAMERA_CLOSED, camera.isCameraWorking());
    }

    @Test
    public void aStopBeforeThePendingOpenReleasesTheCameraOnceItOpens() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        addCamera(new int[][]{{1280, 720}}, "60");
        // A handler whose thread is stuck on the latch replaces mCameraHandler, so the open that
        // startCamera posts cannot run yet.
        HandlerThread thread = new HandlerThread("held camera thread");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        CountDownLatch held = new CountDownLatch(1);
        handler.post(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        Field cameraHandler = Camera1Interface.class.getDeclaredField("mCameraHandler");
        cameraHandler.setAccessible(true);
        cameraHandler.set(camera, handler);
        camera.setPreviewCallback(recorder);

        // Start returns 0 before opening, and stop comes first. Once the latch is released the
        // open still runs, and the test expects it to be followed by a close and a disconnect.
        assertEquals(0, camera.startCamera(app, 1280, 720, false));
        camera.stopCamera();
        held.countDown();
        ARDevice.waitFor(() -> recorder.disconnected);
        assertTrue(recorder.opened);
        assertEquals(CameraInterface.CAMERA_CLOSED, camera.isCameraWorking());
        thread.quitSafely();
    }

    @Test
    public void withoutThePermissionTheCameraReportsError2() {
        camera.setPreviewCallback(recorder);
        // Without the CAMERA permission, start returns 3 and reports error 2.
        assertEquals(3, camera.startCamera(app, 1280, 720, false));
        assertEquals(List.of(2), recorder.errors);
    }
}
