package com.netease.insightar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.util.SizeF;

import com.netease.insightar.input.CameraInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** A device for the AR tests: a back camera, the three IMU sensors, and marker configs. */
public class ARDevice {
    public static final int[] SENSORS = {Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY};

    /** Grants the camera, adds a back camera with these YUV sizes and all three sensors. */
    public static void install(Context ctx, int sensorOrientation, Size... sizes) {
        shadowOf((android.app.Application) ctx.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        addCamera(ctx, sensorOrientation, sizes);
        for (int type : SENSORS) {
            shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(type));
        }
    }

    public static void install(Context ctx) {
        install(ctx, 90, new Size(1920, 1080), new Size(1280, 720), new Size(640, 480));
    }

    public static void addCamera(Context ctx, int sensorOrientation, Size... sizes) {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics chars = Shadow.extract(camera);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            map.addOutputSize(ImageFormat.YUV_420_888, size);
        }
        chars.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        chars.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        chars.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        chars.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.0f});
        chars.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 3.6f));
        shadowOf((CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
    }

    /** Sends each sensor one sample with these values at this time (ns). */
    public static void sample(Context ctx, long time, float... values) {
        SensorManager manager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        for (int type : SENSORS) {
            Sensor sensor = manager.getDefaultSensor(type);
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(values).setTimestamp(time).build(), sensor);
        }
    }

    public static String config(String marker) throws IOException {
        File file = File.createTempFile("marker", ".cfg");
        file.deleteOnExit();
        Files.write(file.toPath(), (marker + "\nother settings\n").getBytes());
        return file.getPath();
    }

    /**
     * Waits for a stopped camera's device onClosed, which Robolectric runs on the camera thread after
     * the stop and which releases and drops Camera2Interface's open/close lock. A test that ends
     * before it leaves the shared camera's lock taken, and a later stop blocks on it for ever.
     */
    public static void waitForCameraClosed() throws InterruptedException {
        CameraInterface camera = CameraInterface.getInstance();
        waitFor(() -> camera.isCameraWorking() != CameraInterface.CAMERA_OPENNED && openCloseLock(camera) == null);
    }

    private static Object openCloseLock(CameraInterface camera) {
        try {
            Field lock = camera.getClass().getDeclaredField("mCameraOpenCloseLock");
            lock.setAccessible(true);
            return lock.get(camera);
        } catch (NoSuchFieldException e) {
            return null; // Camera1Interface has no open/close lock.
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most three seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
