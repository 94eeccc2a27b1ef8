/*
 * Wraps a native AR engine that runs one session at a time. iarInit starts the engine with a
 * config path. Camera and IMU events flow through one input callback into native methods. Results
 * come back through onARUpdate and the anchor handlers, which pass them on to the registered
 * listeners. A static running flag is shared by every instance, so while a session is active
 * construction fails and iarInit returns early, until iarStop clears the flag. iarStop waits for
 * any camera open in progress before stopping the engine, then drops the last result and the
 * listeners.
 */
package com.netease.insightar;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.netease.insightar.ar.InsightARAnchorData;
import com.netease.insightar.ar.InsightARError;
import com.netease.insightar.ar.InsightARMessage;
import com.netease.insightar.ar.InsightARResult;
import com.netease.insightar.callback.InsightARInputCallback;
import com.netease.insightar.callback.OnInsightARCallback;
import com.netease.insightar.input.CameraInterface;
import com.netease.insightar.input.IMUInterface;
import com.netease.insightar.utils.LogUtil;

import java.util.ArrayList;

/**
 * <br/>This Session manage all the process and resources.
 * <br/>Developer should init a Session with {@link #iarInit(Context, String)} first,get the
 * AR Status from the callback you set by {@link #registerInsightARListener(OnInsightARCallback)}
 *
 */

public class InsightARSession {

    private static final String TAG = InsightARSession.class.getSimpleName();

    @SuppressWarnings("unused")
    private String mConfigPath = "";


    /**
     * Static, so it spans all instances: it is set at the end of iarInit, cleared at the end of
     * iarStop, and checked by the constructor and by iarInit.
     */
    private static boolean isARRunning = false;
    private static final int ENGINE_STOP = 12;
    private static final int ENGINE_START = 13;
    private CameraInterface mCameraInterface;
    private IMUInterface mIMUInterface;

    /**
     * Listeners receive status and event callbacks in the order they were registered;
     * registerInsightARListener keeps out null and duplicates.
     */
    private ArrayList<OnInsightARCallback> listARStatusListeners = new ArrayList<>();
    /**
     * Guard flags for startIMU/startCamera and the stop methods: a second start returns 0 without
     * reopening, and a stop with nothing started does nothing.
     */
    private boolean isIMUStarted = false;
    private boolean isCAMStarted = false;
    /**
     * Latest tracking result. iarInit creates it with state 0, onARUpdate replaces it with each
     * non-null result, and iarStop sets it to null, so the next iarInit allocates a fresh one.
     */
    private InsightARResult mInsightResult = null;

    static {
        /**
         * Load Native Libs before Class Initialization
         */
        System.loadLibrary("AREngine");

    }

    /**
     * Throws IllegalAccessError while any session is running, so a second instance cannot be built
     * between one session's iarInit and iarStop.
     */
    public InsightARSession() {
        if (isARRunning) {
            LogUtil.e(TAG, "A InsightARSession is still running");
            throw new IllegalAccessError("A InsightARSession is still running");
        }
    }

    /**
     * Returns 1 when, on API 23 or later, the CAMERA permission is not granted, and 0 otherwise;
     * below API 23 permissions are granted at install, so the check is skipped and 0 is returned.
     */
    public static int checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * @param context
     * @param configPath config file contains parameters for init
     */
    public void iarInit(Context context, String configPath) {
        if (isARRunning) {
            LogUtil.w(TAG, "--Insight AR is already Running");
            return;
        }
        // A null or empty path returns quietly, without native init and without marking the
        // session running.
        if (TextUtils.isEmpty(configPath)) return;

        Log.i(TAG, "-ar- iarInit configPath:" + configPath);
        mConfigPath=configPath;
        if (mInsightResult == null) mInsightResult = new InsightARResult();
        mInsightResult.state = 0;//AR状态初始化
        // The running flag is set only after native init returns, so an exception thrown from it
        // leaves the flag clear.
        iarInitNative(context,this, configPath, false);
        isARRunning = true;
    }

    /**
     * @param configPath config file contains parameters for reset
     */
    public void iarReset(String configPath) {
        // An empty path leaves the stored path as it was, yet the given string, empty or not, is
        // still passed to native reset.
        if (!TextUtils.isEmpty(configPath)) mConfigPath = configPath;
        Log.i(TAG, "-ar- iarReset:" + configPath);
        iarResetNative(configPath);
    }

    /**
     * Polls every 3 ms until the camera leaves the opening state, so native stop never runs
     * mid-open. An interrupt is printed and the wait goes on. Native stop runs even when no camera
     * was ever set, since native init did.
     */
    public synchronized void iarStop() {
        Log.i(TAG, "-ar- iarStop");
        if (isARRunning) {
            if (mCameraInterface != null) {
                while (mCameraInterface.isCameraWorking() == CameraInterface.CAMERA_OPENING) {
                    LogUtil.w(TAG, "iarStop: waiting for stopping Camera");
                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            iarStopNative();
            // Dropping the result makes the next iarInit allocate a new one with state 0.
            mInsightResult = null;
            // The list is emptied, not dropped, so listeners registered for a later init get its
            // events.
            if (listARStatusListeners != null) {
                listARStatusListeners.clear();
            }
            // Cleared last, after native stop, so the constructor keeps refusing new sessions
            // until the engine has stopped.
            isARRunning = false;
        }
    }

    /**
     * Removes the callback if it is in the list; an unknown or null callback is ignored.
     */
    public void unregiseterInsightARListener(OnInsightARCallback callback) {
        if (listARStatusListeners != null) {
            if (listARStatusListeners.contains(callback)) {
                listARStatusListeners.remove(callback);
            }
        }
    }

    /**
     * registerListener
     */
    public void registerInsightARListener(OnInsightARCallback callback) {
        // Skips null and any callback already in the list, so each listener gets each event once.
        if (callback != null && !listARStatusListeners.contains(callback)) {
            listARStatusListeners.add(callback);
        }
    }

    /**
     * @param pointX x coordinate of the touch point
     * @param pointY y coordinate of the touch point
     * @return the hit anchor, or null if the hit test is not valid
     */
    public InsightARAnchorData iarGetLastHitTest(float pointX, float pointY) {
        InsightARAnchorData anchorData = iarGetLastHitTestNative(pointX, pointY);
        // An anchor whose isValid is 0 counts as no hit, so callers see null both for a missing
        // anchor and for an invalid one.
        if (anchorData != null && anchorData.isValid == 0) {
            anchorData = null;
        }

        return anchorData;
    }

    /**
     * Returns 0 when the camera is already started or starts now; otherwise it returns the camera
     * interface's nonzero code and isCAMStarted stays false. The shared input callback is attached
     * before the start call.
     */
    private int startCamera(Context context, boolean forFront, int texture_width, int texture_height) {
        LogUtil.d(TAG, "startCamera");
        if (isCAMStarted) return 0;

        mCameraInterface = CameraInterface.getInstance();
        mCameraInterface.setPreviewCallback(mDataCallback);
        int result = mCameraInterface.startCamera(context, texture_width, texture_height, forFront);
        if (result != 0) {
            stopCamera();
        } else {
            isCAMStarted = true;
            return 0;
        }

        return result;
    }

    /**
     * Same pattern as startCamera, for the IMU: returns 0 when already started or on success, else
     * the IMU's nonzero code with isIMUStarted left false.
     */
    private int startIMU(Context context) {
        Log.d(TAG, "startIMU");
        if (isIMUStarted) return 0;

        mIMUInterface = IMUInterface.getInstance();
        mIMUInterface.setDataCallback(mDataCallback);
        int result = mIMUInterface.start(context);
        if (result != 0) {
            stopIMU();
        } else {
            isIMUStarted = true;
            return 0;
        }
        return result;
    }

    /**
     * Returns 1 when a started camera was stopped and 0 when none was started; stopIMU follows the
     * same rule.
     */
    private int stopCamera() {
        int result = 0;
        Log.d(TAG, "stopCamera");
        if (isCAMStarted) {
            mCameraInterface.stopCamera();
            isCAMStarted = false;
            result = 1;
        }

        return result;

    }

    private int stopIMU() {
        int result = 0;
        Log.d(TAG, "stopIMU");
        if (isIMUStarted) {
            mIMUInterface.stop();
            isIMUStarted = false;
            result = 1;
        }

        return result;
    }

    private void setCameraAutoFocus(boolean isAutoFocus) {
        if (isCAMStarted) {
            if (isAutoFocus) mCameraInterface.openAutoFocus();
            else mCameraInterface.cancleAutoFocus();
        }
    }

    /**
     * The camera interface's frame rate cast to int, or 0 while the camera is not started.
     */
    private int getCameraFps() {
        return isCAMStarted ? (int) mCameraInterface.getCameraFPS() : 0;
    }

    /**
     * This getter and the two below report 0 while the camera is not started, so none of them
     * touches a camera interface that was never set.
     */
    @SuppressWarnings("unused")
    private float getCameraAperture() {
        return isCAMStarted ? mCameraInterface.getCameraAperture() : 0.0f;
    }

    @SuppressWarnings("unused")
    private float getExposureDuration() {
        return isCAMStarted ? mCameraInterface.getExposureDuration() : 0.0f;
    }

    @SuppressWarnings("unused")
    private float getISO() {
        return isCAMStarted ? mCameraInterface.getISO() : 0.0f;
    }

    /**
     * CallBacks start
     */
    private InsightARInputCallback mDataCallback = new InsightARInputCallback() {
        // On camera open, reads size, getFOVX value, pixel format and orientation from the camera
        // interface and passes them to native; onFormatChanged sends the same five values to a
        // separate native entry.
        @Override
        public void onCameraOpened() {
            int width = mCameraInterface.getWidth();
            int height = mCameraInterface.getHeight();
            onCameraOpenedNative(mCameraInterface.getFOVX(),
                    width,
                    height,
                    mCameraInterface.getImagePixelFormat(),
                    mCameraInterface.getCameraOrientation());
        }

        @Override
        public void onFormatChanged() {
            int width = mCameraInterface.getWidth();
            int height = mCameraInterface.getHeight();
            onCameraChangedNative(mCameraInterface.getFOVX(),
                    width,
                    height,
                    mCameraInterface.getImagePixelFormat(),
                    mCameraInterface.getCameraOrientation());
        }

        @Override
        public void onCameraError(int errorCode) {
            // Native is told first. The stop is posted to the main thread and rechecks the field
            // there. It goes through stopCamera, so a later startCamera opens the camera again.
            onCameraErrorNative(errorCode);
            //stop the camera on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCameraInterface != null) stopCamera();
                }
            });

        }

        // After native is told, the preview callback is detached, so no further frames are
        // forwarded through onPreviewData.
        @Override
        public void onCameraDisConnected() {
            onCameraDisconnectedNative();
            mCameraInterface.setPreviewCallback(null);
        }

        // Each frame's bytes and timestamp go straight to native; this same callback object is
        // also the IMU's data callback, and it forwards sensor start, errors and samples the same
        // way.
        @Override
        public void onPreviewData(byte[] data, double timestamp) {
            onFrameDataNative(data, timestamp);
        }

        @Override
        public void onSensorStarted() {
            onSensorStartedNative();
        }

        @Override
        public void onSensorError(int errorCode) {
            onSensorErrorNative(errorCode);
        }

        @Override
        public void onSensorData(int type, double[] data, double timestamp) {
            onIMUDataNative(type, data, timestamp);
        }
    };

    @SuppressWarnings("unused")
    private void onProductRecognized(String pid) {
    }

    /**
     * Keeps a non-null result as the latest and sends it to every listener as a status update; a
     * null result is ignored, and the previous one stays.
     */
    @SuppressWarnings("unused")
    private void onARUpdate(InsightARResult arResult) {
        if (arResult != null) {
            mInsightResult = arResult;
            callAllARListeners(mInsightResult, CALLBACK_ON_STATUS_UPDATE);
        }
    }
    /**
     * Only type 2 anchors produce an event: an EVENT_NEW_MARKER message whose single param is the
     * anchor identifier, with InsightARMessage's current default version, sent through
     * on3DEventMessage. Other types do nothing.
     */
    @SuppressWarnings("unused")
    private void onARAnchorAdded(InsightARAnchorData anchorData) {
        if (anchorData == null) return;
        if (anchorData.type == 2) {
            String[] params = new String[]{anchorData.identifier};
            LogUtil.i(TAG, "ob new marker recognized:" + anchorData.identifier);
            //handle the new marker
            InsightARMessage message = new InsightARMessage(InsightARMessage.EVENT_NEW_MARKER, params);
            callAllARListeners(message, On3DEventMessage);
        } else if (anchorData.type == 0) {
            //handle the new plane
        }
    }
    @SuppressWarnings("unused")
    private void onARAnchorUpdated(InsightARAnchorData anchorData) {
        if (anchorData == null) return;

    }
    @SuppressWarnings("unused")
    private void onARAnchorRemoved(InsightARAnchorData anchorData) {
        if (anchorData == null) return;
    }

    /**
     * Keys passed to callAllARListeners: "status" casts the object to InsightARResult and
     * on3DEventMessage casts it to InsightARMessage, so the object must match its key.
     */
    private static final String CALLBACK_ON_STATUS_UPDATE = "status";
    private static final String On3DEventMessage = "on3DEventMessage";

    /**
     * A state of 6, 3 or 10 also fires onARError with the result's reason. The loop runs over a
     * copy of the list, and an exception from a listener or a cast is only printed, so a listener
     * that throws or unregisters itself does not keep the event from the others. Unknown type keys
     * are ignored.
     */
    private void callAllARListeners(Object obj, String type) {
        for (OnInsightARCallback callback : new ArrayList<>(listARStatusListeners)) {
            try {
                switch (type) {
                    case CALLBACK_ON_STATUS_UPDATE:
                        InsightARResult result = (InsightARResult) obj;
                        callback.onTracking(result);
                        // these tracking states carry an error reason
                        if (result.state == 6 ||
                                result.state == 3 ||
                                result.state == 10) {
                            // The reason is turned into text with InsightARError.getErrorMessage;
                            // for example, reason 18 gives the low-light message.
                            callback.onARError(result.reason, InsightARError.getErrorMessage(result.reason));
                        }
                        break;
                    case On3DEventMessage:
                        callback.on3DEventMessage((InsightARMessage) obj);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * CallBacks end
     */

    /**
     * NativeMethods followed below
     */

    private static native InsightARAnchorData iarGetLastHitTestNative(float pointX, float pointY);//自定义结构体保存信息

    private native float iarCheckPerformance();

    private native String iarGetTargetNameNative();

    private native void iarInitNative(Context context,Object object, String configPath, boolean isGL);


    private native void iarResetNative(String configPath);

    private native void iarStopNative();


    /**
     * The camera-open and camera-change entries take the same five values and differ only in which
     * native method receives them.
     */
    private native void onCameraOpenedNative(float fovx, int width, int height, int pixel_format, int videoRotate);


    private native void onCameraChangedNative(float fovx, int width, int height, int pixel_format, int videoRotate);


    private native void onCameraDisconnectedNative();


    private native void onCameraErrorNative(int errorCode);


    private native void onFrameDataNative(byte[] data, double time);


    private native void onSensorStartedNative();


    private native void onSensorErrorNative(int errorCode);


    private native void onIMUDataNative(int type, double[] data, double time);

}
