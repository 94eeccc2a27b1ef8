package com.netease.neox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.util.SizeF;

import com.netease.insightar.InsightARSession;
import com.netease.insightar.ar.InsightARMessage;
import com.netease.insightar.ar.InsightARResult;
import com.netease.insightar.callback.OnInsightARCallback;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The game engine's part for the AR player: a device with a back camera and the three IMU sensors,
 * the plugin's player run on a marker config, a few sensor events, a hit test, a reset and a stop.
 */
@RunWith(RobolectricTestRunner.class)
public class ARPlayerExample {
    static {
        System.loadLibrary("NeoX");
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics chars = Shadow.extract(camera);
        chars.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        chars.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1920, 1080))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720)).build());
        chars.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        chars.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.0f});
        chars.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 3.6f));
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        int[] types = {Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY};
        for (int type : types) {
            sensors.addSensor(ShadowSensor.newInstance(type));
        }
        File config = File.createTempFile("marker", ".cfg");
        try (FileWriter writer = new FileWriter(config)) {
            writer.write("card_of_hearts\n");
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginInsightARPlayer plugin = new PluginInsightARPlayer();
        plugin.onCreate(activity, null);
        InsightARPlayer player = plugin.createInsightARPlayer();
        player.setHandle(7);
        player.StartAR(config.getPath());
        InsightARSession session = session(player);
        session.registerInsightARListener(new OnInsightARCallback() {
            @Override
            public void onTracking(InsightARResult result) {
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

        long deadline = System.currentTimeMillis() + 2000;
        while (!opened(session) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        for (int i = 0; i < 2; i++) {
            for (int type : types) {
                Sensor sensor = sensorManager.getDefaultSensor(type);
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                        .setValues(new float[]{0f, 0f, 9.81f}).setTimestamp(1_000_000_000L + i * 10_000_000L).build(), sensor);
            }
        }
        player.GetLastHitTest(640, 360);
        player.Reset(config.getPath());
        player.StopAR();
        plugin.destroyInsightARPlayer();
    }

    private static InsightARSession session(InsightARPlayer player) throws Exception {
        Field field = InsightARPlayer.class.getDeclaredField("arSession");
        field.setAccessible(true);
        return (InsightARSession) field.get(player);
    }

    private static boolean opened(InsightARSession session) throws Exception {
        Field field = InsightARSession.class.getDeclaredField("mCameraInterface");
        field.setAccessible(true);
        com.netease.insightar.input.CameraInterface camera = (com.netease.insightar.input.CameraInterface) field.get(session);
        return camera != null && camera.isCameraWorking() == com.netease.insightar.input.CameraInterface.CAMERA_OPENNED;
    }
}
