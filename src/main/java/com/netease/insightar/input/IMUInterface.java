/*
 * Streams linear-acceleration, gyroscope and gravity readings from the Android SensorManager to a
 * single InsightARInputCallback. One listener serves all three sensors on a private HandlerThread.
 * All state sits in a lazily created singleton. start() finds the sensors, allocates the
 * bookkeeping arrays and buffers, starts the thread and registers the listener, and stop() undoes
 * this under the listener's lock. Each event is rescaled, given a wall-clock time in seconds and
 * passed to onSensorData with a type index of 0, 1 or 2. stop() clears the callback, so
 * setDataCallback is needed before each start to receive reports.
 */
package com.netease.insightar.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.netease.insightar.ar.InsightARError;
import com.netease.insightar.callback.InsightARInputCallback;
import com.netease.insightar.utils.LogUtil;

public class IMUInterface {

    private static final String TAG = IMUInterface.class.getSimpleName();

    private HandlerThread mHandlerThread;

    /**
     * The single instance shared by every caller, so every caller shares the started state, the
     * sensors and the callback.
     */
    private static IMUInterface mImuInterface;
    private SensorManager mSm = null;
    /**
     * Holds only STATE_STOPPED or STATE_STARTED. It makes repeated start and stop calls do
     * nothing, and the listener tests it before touching the buffers.
     */
    private int mState;
    private Handler mPreviewHandler;
    private InsightARInputCallback mDataCallback;

    private Sensor acceSensor;
    private Sensor gyroSensor;
    private Sensor gravSensor;
    /**
     * Per-sensor event counters, with acceleration and gyroscope at their type index and gravity
     * at slot 3. Each counts up to 2 and then stays there, which marks that both reference times
     * are captured.
     */
    private int[] countSensorData;
    /**
     * The timestamp of each sensor's second event, in seconds, subtracted from later timestamps to
     * get the time elapsed since then.
     */
    private double[] firstSensorTime;
    /**
     * Wall-clock seconds taken when each sensor's first event arrived, the base to which elapsed
     * sensor time is added.
     */
    private double[] firstSensorSysTime;
    private double[] tempacce;
    /**
     * One output buffer per sensor, reused for every event. The same array object goes to the
     * callback each time and is overwritten by the next event, so a callback that keeps values
     * must copy them.
     */
    private double[] tempgyro;
    private double[] temprota;
    private double[] tempgrav;

    private static final int STATE_STOPPED = 0;
    private static final int STATE_STARTED = STATE_STOPPED + 1;

    private static final int TYPE_ACCE = 0;
    private static final int TYPE_GYRO = TYPE_ACCE + 1;
    private static final int TYPE_GRAV = TYPE_GYRO + 1;

    private IMUInterface() {

        mState = STATE_STOPPED;
    }

    public static synchronized IMUInterface getInstance() {
        if (mImuInterface == null) {
            mImuInterface = new IMUInterface();
        }
        return mImuInterface;
    }


    /**
     * Returns 0 when running, including when already started. Returns 4 if the SensorManager or
     * any of the three sensors is missing; in that case it sends the matching warning to the
     * current callback, if any, and registers nothing.
     */
    public int start(Context context) {

        if (mState == STATE_STARTED) {
            return 0;
        }

        mSm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (null == mSm) {
            LogUtil.e(TAG, "Cannot access SensorManager");
            mState = STATE_STOPPED;
            if (null != mDataCallback) {
                mDataCallback.onSensorError(InsightARError.WARNING_IMU_ACCESS);
            }
            return 4;
        }

        // All three sensors are required; they are checked in order and only the first missing one
        // is reported.
        acceSensor = mSm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        gyroSensor = mSm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        gravSensor = mSm.getDefaultSensor(Sensor.TYPE_GRAVITY);

        if (acceSensor == null) {
            LogUtil.e(TAG, "No acce Sensor");
            if (null != mDataCallback) {
                mDataCallback.onSensorError(InsightARError.WARNING_ACCE_ACCESS);
            }
            return 4;
        }
        if (gyroSensor == null) {
            LogUtil.e(TAG, "No gyro Sensor");
            if (null != mDataCallback) {
                mDataCallback.onSensorError(InsightARError.WARNING_GYRO_ACCESS);
            }
            return 4;
        }
        if (gravSensor == null) {
            LogUtil.e(TAG, "No grav Sensor");
            if (null != mDataCallback) {
                mDataCallback.onSensorError(InsightARError.WARNING_GRAV_ACCESS);
            }
            return 4;
        }


        // New arrays on each start reset every counter, so first-event timing is captured again
        // after a stop and restart.
        countSensorData = new int[4];
        firstSensorTime = new double[4];
        firstSensorSysTime = new double[4];
        countSensorData[TYPE_ACCE] = 0;
        countSensorData[TYPE_GYRO] = 0;
        countSensorData[TYPE_GRAV] = 0;
        countSensorData[3] = 0;
        firstSensorTime[TYPE_ACCE] = 0.0;
        firstSensorTime[TYPE_GYRO] = 0.0;
        firstSensorTime[TYPE_GRAV] = 0.0;
        firstSensorTime[3] = 0.0;
        firstSensorSysTime[TYPE_ACCE] = 0.0;
        firstSensorSysTime[TYPE_GYRO] = 0.0;
        firstSensorSysTime[TYPE_GRAV] = 0.0;
        firstSensorSysTime[3] = 0.0;
        tempacce = new double[3];
        tempgyro = new double[3];
        temprota = new double[4];
        tempgrav = new double[3];

        // Runs before registration so that mPreviewHandler is set when passed to registerListener,
        // and all three sensors deliver on that one thread.
        initLooper();
        if (acceSensor != null) {
            mSm.registerListener(mSensorEventListner, acceSensor, SensorManager.SENSOR_DELAY_FASTEST, mPreviewHandler);
        }

        if (gyroSensor != null) {
            mSm.registerListener(mSensorEventListner, gyroSensor, SensorManager.SENSOR_DELAY_FASTEST, mPreviewHandler);
        }

        if (gravSensor != null) {
            mSm.registerListener(mSensorEventListner, gravSensor, SensorManager.SENSOR_DELAY_FASTEST, mPreviewHandler);
        }

        if (null != mDataCallback) {
            mDataCallback.onSensorStarted();
        }
        // Set only after registration; events that arrive before this line see STATE_STOPPED and
        // are dropped.
        mState = STATE_STARTED;

        return 0;
    }

    public void stop() {
        // The listener's lock keeps an event that is being handled from seeing its buffers
        // dropped halfway.
        synchronized (mSensorEventListner) {
            if (mState != STATE_STOPPED) {
                destroyLooper();

                if (acceSensor != null) {
                    mSm.unregisterListener(mSensorEventListner, acceSensor);
                }

                if (gyroSensor != null) {
                    mSm.unregisterListener(mSensorEventListner, gyroSensor);
                }

                if (gravSensor != null) {
                    mSm.unregisterListener(mSensorEventListner, gravSensor);
                }

                mState = STATE_STOPPED;
                // After this, a later start reports nothing and delivers no data until
                // setDataCallback is called again.
                mDataCallback = null;

                countSensorData = null;
                firstSensorTime = null;
                firstSensorSysTime = null;
                tempacce = null;
                tempgyro = null;
                temprota = null;
                tempgrav = null;
                mSm = null;

                acceSensor = null;
                gyroSensor = null;
                gravSensor = null;
            }
        }
    }

    /**
     * onSensorChanged is synchronized on this listener object, the same lock stop() takes, and
     * branches on the sensor type.
     */
    private SensorEventListener mSensorEventListner = new SensorEventListener() {
        @Override
        public synchronized void onSensorChanged(SensorEvent event) {
            if (mState != STATE_STOPPED) {
                // Event timestamps are in nanoseconds; dividing by 1e9 gives seconds.
                double tstamp = ((double) event.timestamp) / 1000000000;
                if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                    // Divides by -9.81 to give units of g with the sign inverted, so 4.905 m/s²
                    // becomes -0.5.
                    tempacce[0] = event.values[0] / (-9.81);
                    tempacce[1] = event.values[1] / (-9.81);
                    tempacce[2] = event.values[2] / (-9.81);

                    // The first event only records wall-clock time and the second only records its
                    // sensor time, so the first reading is never delivered. Example: first event
                    // at wall clock 1000.000 s, second at sensor time 5.020 s is reported at
                    // 1000.000, and a third at 5.030 s at 1000.010.
                    if (0 == countSensorData[TYPE_ACCE]) {
                        firstSensorSysTime[TYPE_ACCE] = System.currentTimeMillis() / 1000.0;
                        countSensorData[TYPE_ACCE]++;
                    } else if (1 == countSensorData[TYPE_ACCE]) {
                        firstSensorTime[TYPE_ACCE] = ((double) event.timestamp) / 1000000000;
                        countSensorData[TYPE_ACCE]++;
                    }

                    if (null != mDataCallback && countSensorData[TYPE_ACCE] > 1) {
                        mDataCallback.onSensorData(TYPE_ACCE, tempacce, firstSensorSysTime[TYPE_ACCE] + tstamp - firstSensorTime[TYPE_ACCE]);
                    }
                } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    // Gyroscope values are passed on without scaling.
                    tempgyro[0] = event.values[0];
                    tempgyro[1] = event.values[1];
                    tempgyro[2] = event.values[2];

                    if (0 == countSensorData[TYPE_GYRO]) {
                        firstSensorSysTime[TYPE_GYRO] = System.currentTimeMillis() / 1000.0;
                        countSensorData[TYPE_GYRO]++;
                    } else if (1 == countSensorData[TYPE_GYRO]) {
                        firstSensorTime[TYPE_GYRO] = ((double) event.timestamp) / 1000000000;
                        countSensorData[TYPE_GYRO]++;
                    }
                    if (null != mDataCallback && countSensorData[TYPE_GYRO] > 1) {
                        mDataCallback.onSensorData(TYPE_GYRO, tempgyro, firstSensorSysTime[TYPE_GYRO] + tstamp - firstSensorTime[TYPE_GYRO]);
                    }
                } else if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
                    // The same -9.81 scaling as acceleration, so a device lying flat reports about
                    // -1.0 on z.
                    tempgrav[0] = event.values[0] / (-9.81);
                    tempgrav[1] = event.values[1] / (-9.81);
                    tempgrav[2] = event.values[2] / (-9.81);

                    // gravity timing is kept in slot 3 of the bookkeeping arrays
                    if (0 == countSensorData[3]) {
                        firstSensorSysTime[3] = System.currentTimeMillis() / 1000.0;
                        countSensorData[3]++;
                    } else if (1 == countSensorData[3]) {
                        firstSensorTime[3] = ((double) event.timestamp) / 1000000000;
                        countSensorData[3]++;
                    }
                    if (null != mDataCallback && countSensorData[3] > 1) {
                        mDataCallback.onSensorData(TYPE_GRAV, tempgrav, firstSensorSysTime[3] + tstamp - firstSensorTime[3]);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Quits any existing thread first so that a restart never leaves two handler threads running.
     */
    private void initLooper() {
        if (null != mHandlerThread) {
            destroyLooper();
        }
        mHandlerThread = new HandlerThread("Camera2");
        mHandlerThread.start();
        mPreviewHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Expects mHandlerThread to be non-null; initLooper checks this, and stop only calls it from
     * the started state.
     */
    private void destroyLooper() {
        mHandlerThread.quit();
        mPreviewHandler = null;
        mHandlerThread = null;
    }


    public void setDataCallback(InsightARInputCallback dataCallback){
        this.mDataCallback = dataCallback;
    }

}
