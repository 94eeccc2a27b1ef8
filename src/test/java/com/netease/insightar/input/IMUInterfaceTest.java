/*
 * Checks the IMUInterface instance from getInstance against Robolectric sensors, stopping it after
 * each test. After ARDevice.install, samples pushed through ARDevice.sample should reach
 * InputRecorder scaled per type and stamped with wall-clock times. Each missing sensor, or a
 * missing sensor service, should be reported with its own error code.
 */
package com.netease.insightar.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.netease.insightar.ARDevice;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class IMUInterfaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IMUInterface imu = IMUInterface.getInstance();
    private final InputRecorder recorder = new InputRecorder();

    @After
    public void stop() {
        imu.stop();
    }

    private int start(Context context) {
        imu.setDataCallback(recorder);
        return imu.start(context);
    }

    @Test
    public void samplesAreScaledAndTimedFromTheSecondOnAndStopUnregisters() {
        ARDevice.install(app);
        assertEquals(0, start(app));
        assertTrue(recorder.sensorStarted);

        double before = System.currentTimeMillis() / 1000.0;
        ARDevice.sample(app, 50_000_000_000L, 4.905f, 1f, -9.81f);
        double after = System.currentTimeMillis() / 1000.0;
        // The first sample yields nothing, and delivery starts from the second.
        assertTrue(recorder.samples.isEmpty());
        ARDevice.sample(app, 50_020_000_000L, 4.905f, 1f, -9.81f);
        ARDevice.sample(app, 50_040_000_000L, 4.905f, 1f, -9.81f);

        // Two deliveries of three types each. Types 0 and 2 are the input divided by −9.81 (4.905
        // → −0.5, 1 → −1/9.81, −9.81 → 1), while type 1 passes unchanged.
        assertEquals(6, recorder.samples.size());
        assertArrayEquals(new double[]{0, -0.5, -1 / 9.81, 1}, recorder.samples.get(0), 1e-6);
        assertArrayEquals(new double[]{1, 4.905, 1, -9.81}, recorder.samples.get(1), 1e-6);
        assertArrayEquals(new double[]{2, -0.5, -1 / 9.81, 1}, recorder.samples.get(2), 1e-6);
        List<Double> times = recorder.times;
        // The first triple's times fall inside the wall-clock window around the first sample, and
        // the next triple comes 0.02 s later, matching the 20 ms between sensor timestamps.
        for (int type = 0; type < 3; type++) {
            assertTrue(times.get(type) >= before && times.get(type) <= after);
            assertEquals(0.02, times.get(type + 3) - times.get(type), 1e-6);
        }

        imu.stop();
        // Stop must leave no registered listener.
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    @Test
    public void eachMissingSensorOrServiceIsItsOwnError() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Start returns 4 while anything is missing. Adding linear acceleration moves the error
        // from 7 to 8, adding the gyroscope moves it to 9, and a context with no services gives 6.
        assertEquals(4, start(app));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        assertEquals(4, start(app));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        assertEquals(4, start(app));
        assertEquals(4, start(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        }));

        assertEquals(List.of(7, 8, 9, 6), recorder.errors);
    }
}
