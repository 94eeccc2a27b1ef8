/*
 * Exercises Camera2Interface against the Robolectric camera2 shadows that ARDevice sets up,
 * covering preview size and FOV choice, the sensor-orientation mapping, permission and open
 * failures, device-error callbacks, and turning YUV_420_888 images into frames. Private fields and
 * methods are reached by reflection, so tests can call steps that the camera framework would
 * normally drive. Images and planes are Mockito mocks built by the image and plane helpers. The
 * camera is stopped after every test.
 */
package com.netease.insightar.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;

import com.netease.insightar.ARDevice;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Camera2InterfaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Camera2Interface camera = new Camera2Interface();
    private final InputRecorder recorder = new InputRecorder();

    @After
    public void stop() {
        camera.stopCamera();
    }

    /**
     * Installs a camera with the given sensor orientation and sizes, starts at 1280x720, and waits
     * until the state is CAMERA_OPENNED.
     */
    private void open(int orientation, Size... sizes) throws Exception {
        ARDevice.install(app, orientation, sizes);
        camera.setPreviewCallback(recorder);
        assertEquals(0, camera.startCamera(app, 1280, 720, false));
        ARDevice.waitFor(() -> camera.isCameraWorking() == CameraInterface.CAMERA_OPENNED);
    }

    private Object field(String name) throws Exception {
        Field field = Camera2Interface.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(camera);
    }

    @Test
    public void opensTheBackCameraWithTheLargestSupportedPreviewAndItsFov() throws Exception {
        // 1920x1080 is offered but 1280x720 is chosen, so the pick is limited by the 1280x720
        // request.
        open(90, new Size(1920, 1080), new Size(1280, 720), new Size(960, 720), new Size(640, 480));

        assertTrue(recorder.opened);
        assertEquals(1280, camera.getWidth());
        assertEquals(720, camera.getHeight());
        assertEquals(ImageFormat.YUV_420_888, camera.getImagePixelFormat());
        assertEquals(77.32f, camera.getFOVX(), 0.01f);
        assertEquals(3, camera.getCameraOrientation());
        // Exposure and ISO read 0 with no capture data, and a never-started interface reports
        // aperture -1.
        assertEquals(0f, camera.getExposureDuration(), 0);
        assertEquals(0f, camera.getISO(), 0);
        assertEquals(-1f, new Camera2Interface().getCameraAperture(), 0);
    }

    @Test
    public void withNoFittingSizeThePreviewIs640x480AndTheFovCoversOnlyThatAspect() throws Exception {
        // With only 1920x1080 offered, the preview falls back to 640x480 and the FOV narrows to
        // its 4:3 aspect: 2·atan(tan(77.32°/2) · 0.75) ≈ 61.93°, with 0.75 being 4:3 over 16:9.
        open(90, new Size(1920, 1080));

        assertEquals(640, camera.getWidth());
        assertEquals(480, camera.getHeight());
        assertEquals(61.93f, camera.getFOVX(), 0.01f);
    }

    @Test
    public void sensorOrientationMapsToTheEnginesOrientation() throws Exception {
        // setUpCameraOutputs is called directly, once per registered camera. Sensor angles 0, 90,
        // 180 and 270 expect 1, 3, 2 and 4, and 45 also expects 4. Camera "0" is removed each
        // round so the next one registers under the same id.
        Method setUp = Camera2Interface.class.getDeclaredMethod("setUpCameraOutputs", Context.class);
        setUp.setAccessible(true);
        int[][] sensorToEngine = {{0, 1}, {90, 3}, {180, 2}, {270, 4}, {45, 4}};
        for (int[] pair : sensorToEngine) {
            ARDevice.addCamera(app, pair[0], new Size(1280, 720));
            assertEquals(0, setUp.invoke(camera, app));
            assertEquals(pair[1], camera.getCameraOrientation());
            shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).removeCamera("0");
        }
    }

    @Test
    public void withoutThePermissionTheCameraReportsError2() {
        camera.setPreviewCallback(recorder);
        // Unlike Camera1Interface, start still returns 0 here, but error 2 has already been
        // reported and the state is closed.
        assertEquals(0, camera.startCamera(app, 1280, 720, false));
        assertEquals(List.of(2), recorder.errors);
        assertEquals(CameraInterface.CAMERA_CLOSED, camera.isCameraWorking());
    }

    @Test
    public void aCameraThatFailsToOpenReportsError1AndStopsAtOnce() throws Exception {
        ARDevice.install(app);
        // A spied manager throws CAMERA_IN_USE from openCamera, and the wrapper hands out that spy
        // only for CAMERA_SERVICE.
        CameraManager manager = spy((CameraManager) app.getSystemService(Context.CAMERA_SERVICE));
        doThrow(new CameraAccessException(CameraAccessException.CAMERA_IN_USE))
                .when(manager).openCamera(anyString(), any(CameraDevice.StateCallback.class), any(Handler.class));
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return Context.CAMERA_SERVICE.equals(name) ? manager : super.getSystemService(name);
            }
        };
        Camera2Interface failing = new Camera2Interface();
        failing.setPreviewCallback(recorder);
        // The failed open returns 3 and reports error 1.
        assertEquals(3, failing.startCamera(context, 1280, 720, false));
        assertEquals(List.of(1), recorder.errors);

        // stopCamera runs on a daemon thread with a one-second join, so a stop that blocks fails
        // the check without holding up the run.
        Thread stop = new Thread(failing::stopCamera);
        stop.setDaemon(true);
        stop.start();
        stop.join(1000);
        assertFalse(stop.isAlive());
    }

    @Test
    public void deviceErrorsMapToCodes4_1And5AndEndTheCameraThreadAndADisconnectClosesTheDevice() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        camera.setPreviewCallback(recorder);
        // initLooper is reached by reflection and rerun each round, since each error is expected
        // to null mHandlerThread and let that thread end.
        Method initLooper = Camera2Interface.class.getDeclaredMethod("initLooper");
        initLooper.setAccessible(true);
        CameraDevice.StateCallback callback = (CameraDevice.StateCallback) field("mDeviceStateCallback");
        int[] errors = {CameraDevice.StateCallback.ERROR_CAMERA_IN_USE, CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE,
                CameraDevice.StateCallback.ERROR_CAMERA_DISABLED, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE,
                CameraDevice.StateCallback.ERROR_CAMERA_SERVICE, 99};
        for (int error : errors) {
            initLooper.invoke(camera);
            Thread thread = (Thread) field("mHandlerThread");
            callback.onError(mock(CameraDevice.class), error);
            assertNull(field("mHandlerThread"));
            thread.join(1000);
            assertTrue(!thread.isAlive());
        }
        // In-use, max-cameras and disabled map to 4, device and service errors map to 1, and the
        // unknown 99 maps to 5.
        assertEquals(List.of(4, 4, 4, 1, 1, 5), recorder.errors);
        assertEquals(CameraInterface.CAMERA_CLOSED, camera.isCameraWorking());

        // onDisconnected must close the device it is given and report the disconnect.
        CameraDevice device = mock(CameraDevice.class);
        callback.onDisconnected(device);
        verify(device).close();
        assertTrue(recorder.disconnected);
    }

    /**
     * Mocks a 1280x720 YUV_420_888 image. The Y plane holds one byte per pixel. Each chroma plane
     * holds 1280·720/4 = 230400 samples spaced chromaStride bytes apart, sized samples × stride −
     * 1, for example 460799 bytes for stride 2.
     */
    private static Image image(long timestamp, int chromaStride, byte y, byte u, byte v) {
        Image image = mock(Image.class);
        Image.Plane[] planes = {plane(1280 * 720, 1, y), plane(1280 * 720 / 4 * chromaStride - 1, chromaStride, u),
                plane(1280 * 720 / 4 * chromaStride - 1, chromaStride, v)};
        when(image.getFormat()).thenReturn(ImageFormat.YUV_420_888);
        when(image.getWidth()).thenReturn(1280);
        when(image.getHeight()).thenReturn(720);
        when(image.getTimestamp()).thenReturn(timestamp);
        when(image.getPlanes()).thenReturn(planes);
        return image;
    }

    private static Image.Plane plane(int size, int pixelStride, byte value) {
        byte[] bytes = new byte[size];
        java.util.Arrays.fill(bytes, value);
        Image.Plane plane = mock(Image.Plane.class);
        // thenAnswer wraps the array anew on each call, so each getBuffer starts at position 0
        // whatever an earlier reader consumed.
        when(plane.getBuffer()).thenAnswer(invocation -> ByteBuffer.wrap(bytes));
        when(plane.getPixelStride()).thenReturn(pixelStride);
        return plane;
    }

    @Test
    public void framesAreCopiedAsYuvWithWallClockTimesAndAPlanarLayoutIsAFormatChange() throws Exception {
        open(90, new Size(1280, 720));
        // The listener is the private field, with its name as it stands; the reader mock returns
        // the two images in turn.
        ImageReader.OnImageAvailableListener listener = (ImageReader.OnImageAvailableListener) field("mOnImageAvailableListner");
        ImageReader reader = mock(ImageReader.class);
        // Sensor timestamps in nanoseconds, 100 s and 100.033 s.
        Image first = image(100_000_000_000L, 2, (byte) 16, (byte) 64, (byte) 96);
        Image second = image(100_033_000_000L, 2, (byte) 17, (byte) 65, (byte) 97);
        when(reader.acquireNextImage()).thenReturn(first, second);

        double before = System.currentTimeMillis() / 1000.0;
        listener.onImageAvailable(reader);
        listener.onImageAvailable(reader);

        assertEquals(2, recorder.frames.size());
        // The second frame holds Y from offset 0, U at 1280·720 = 921600, and V at 921600 + 460800
        // = 1382400.
        byte[] frame = recorder.frames.get(1);
        assertEquals(17, frame[0]);
        assertEquals(65, frame[921600]);
        assertEquals(97, frame[921600 + 460800]);
        // The first time is wall clock, and the second is 0.033 s later, the difference of the
        // image timestamps (100033000000 − 100000000000 ns).
        assertTrue(recorder.times.get(0) >= before);
        assertEquals(0.033, recorder.times.get(1) - recorder.times.get(0), 1e-6);
        assertEquals(0, recorder.formatChanges);
        assertTrue(camera.getCameraFPS() > 0);

        // A chroma stride of 1 gives a planar layout. It triggers one onFormatChanged and the
        // format then reads 56, while U and V keep the same offsets in the frame.
        Image planar = image(100_066_000_000L, 1, (byte) 18, (byte) 66, (byte) 98);
        when(reader.acquireNextImage()).thenReturn(planar);
        listener.onImageAvailable(reader);
        assertEquals(1, recorder.formatChanges);
        assertEquals(56, camera.getImagePixelFormat());
        assertEquals(66, recorder.frames.get(2)[921600]);
        assertEquals(98, recorder.frames.get(2)[921600 + 460800]);
    }
}
