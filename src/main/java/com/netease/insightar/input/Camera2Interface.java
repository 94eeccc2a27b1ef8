/*
 * Opens a camera through the Camera2 API and streams its frames as YUV bytes to
 * mPreviewDataCallback, along with a timestamp in seconds. startCamera checks permission, then
 * setUpCameraOutputs picks the camera, the preview size and the horizontal FOV, and then
 * openCamera runs on a private handler thread. Once the device opens, mDeviceStateCallback creates
 * the ImageReader and capture session; mCaptureSessionStateCallback starts the repeating request;
 * and mOnImageAvailableListner copies each image's planes into one reused byte array. A one-permit
 * semaphore is taken before openCamera and handed back by the device callbacks, so stopCamera
 * blocks until a pending open has been handled before it closes the device.
 */
package com.netease.insightar.input;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.insightar.ar.InsightARError;
import com.netease.insightar.utils.DeviceUtil;
import com.netease.insightar.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Extends CameraInterface and works through fields kept there: mWidth, mHeight, cameraFacing,
 * imageFormat, cameraWorkStatus, the frame counters and mPreviewDataCallback.
 */
class Camera2Interface extends CameraInterface{
    //Object for camera
    private String mCameraID;
    /**
     * One-shot watchdog scheduled in onOpened; it is cancelled when the device reopens or
     * disconnects.
     */
    private TimerTask checkCameraRunningTask;
    private CameraDevice mCameraDevice;
    /**
     * Null means no open is pending or holding the device, and stopCamera treats that as nothing
     * to close.
     */
    private Semaphore mCameraOpenCloseLock = null;
    /**
     * Created in onOpened at mWidth x mHeight; its surface is the only output of the capture
     * session.
     */
    private ImageReader mImageReader;
    //Object for preview
    private Handler mPreviewHandler;
    /**
     * The device, session, capture and image callbacks are all delivered on this thread through
     * mPreviewHandler.
     */
    private HandlerThread mHandlerThread;
    /**
     * Kept so the autofocus methods can rebuild the repeating request; it is set to null when the
     * session closes or configuration fails.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * The repeating request built in onConfigured; the exposure getters read their values from it.
     */
    private CaptureRequest previewRequest;
    private CameraCaptureSession mCaptureSession;
    /**
     * Staging buffer used to lay the three planes out at fixed offsets before they are copied into
     * mPreviewByteBuffer.
     */
    private ByteBuffer mPreviewDataBuffer;
    /**
     * The same array is passed to onPreviewData for every frame, so each new frame overwrites the
     * data the callback got before.
     */
    private byte[] mPreviewByteBuffer;

    Camera2Interface() {
        TAG = getClass().getSimpleName();
    }

    //----------------------API INTERFACE------------------------
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int startCamera(Context context, int width, int height, boolean cameraFront) {
        super.startCamera(context, width, height, cameraFront);
        cameraWorkStatus = CAMERA_OPENING;

        int errCode = 0;
        // The one-pass loop lets each failure break to the single return. A missing permission is
        // reported only through onCameraError(ERROR_CAMERA_PERMISSION), and the returned code
        // stays 0.
        do {
            boolean cameraPermission = DeviceUtil.isPermissionGranted(context, Manifest.permission.CAMERA);
            if (!cameraPermission) {
                LogUtil.e(TAG, "-ar- ERR_CAMERA_PERMISION");
                cameraWorkStatus = CAMERA_CLOSED;
                if(mPreviewDataCallback != null){
                    mPreviewDataCallback.onCameraError(InsightARError.ERROR_CAMERA_PERMISSION);
                }
                break;
            }

            mCaptureSession = null;
            // A fresh lock with one permit is created on each start, and setup or open failures
            // null it again so stopCamera skips the close.
            mCameraOpenCloseLock = new Semaphore(1);
            // The format starts as YUV_420_888 and may be switched to IMAGE_FORMAT_YUV_420_888_F by
            // onImageAvailable once frame layout is known.
            imageFormat = ImageFormat.YUV_420_888;

            initLooper();
            // Returns 0 on success and 3 when a camera query fails or no camera matches. It also
            // rewrites mWidth, mHeight, mFovX, cameraOrientation and mCameraID.
            errCode = setUpCameraOutputs(context);
            if(errCode != 0){
                destroyLooper();
                mCameraOpenCloseLock = null;
                cameraWorkStatus = CAMERA_CLOSED;
                if(mPreviewDataCallback != null){
                    mPreviewDataCallback.onCameraError(InsightARError.ERROR_CAMERA_DISABLE);
                }
                break;
            }
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // The lock was just created with one permit, so this normally succeeds at once.
                // The permit is given back by onOpened, onDisconnected, onError or onClosed.
                if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    cameraWorkStatus = CAMERA_CLOSED;
                    if(mPreviewDataCallback != null){
                        mPreviewDataCallback.onCameraError(InsightARError.ERROR_CAMERA_TIMEOUT);
                    }
                    errCode = 3;
                    break;
                }
                // Opening is asynchronous: a return of 0 here only means the request was made, and
                // the outcome arrives on mDeviceStateCallback.
                manager.openCamera(mCameraID, mDeviceStateCallback, mPreviewHandler);
            } catch (Exception e) {
                // Any exception thrown while opening, including a missing permission, is reported
                // as ERROR_CAMERA_DEVICE and returns 3.
                e.printStackTrace();
                LogUtil.e(TAG, "-ar- camera open Error:\n" + Log.getStackTraceString(e));
                mCameraOpenCloseLock = null;
                cameraWorkStatus = CAMERA_CLOSED;

                if(mPreviewDataCallback != null){
                    mPreviewDataCallback.onCameraError(InsightARError.ERROR_CAMERA_DEVICE);
                }
                errCode = 3;
                break;
            }
        } while (false);
        return errCode;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void openAutoFocus() {
        // Acts only while autofocus is off and a configured session exists. Repeating is stopped,
        // continuous-video AF is set, and the request is rebuilt and restarted. previewRequest
        // itself is left as built in onConfigured.
        if (!isAutoFocusMode && mPreviewRequestBuilder != null && mCaptureSession != null) {
            try {
                mCaptureSession.stopRepeating();
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                CaptureRequest previewFocusRequest = mPreviewRequestBuilder.build();
                mCaptureSession.setRepeatingRequest(previewFocusRequest, mSessionCaptureCallback, mPreviewHandler);
                // The flag changes only after setRepeatingRequest succeeds, so a failure leaves
                // the recorded mode as it was.
                isAutoFocusMode = true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "-ar- camera openAutoFocus Error:" + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void cancleAutoFocus() {
        // Mirrors openAutoFocus: it acts only while autofocus is on, and it turns AF off.
        if (isAutoFocusMode && mPreviewRequestBuilder != null && mCaptureSession != null) {
            try {
                mCaptureSession.stopRepeating();
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                CaptureRequest previewFocusRequest = mPreviewRequestBuilder.build();
                mCaptureSession.setRepeatingRequest(previewFocusRequest, mSessionCaptureCallback, mPreviewHandler);
                isAutoFocusMode = false;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "-ar- camera cancleAutoFocus Error:" + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int stopCamera() {
        super.stopCamera();
        // A null lock means setup or open failed, or a device callback has already released the
        // lock and cleared it; in that case the method returns 0.
        if (mCameraOpenCloseLock == null) {
            return 0;
        }
        // The session is torn down before the device, so no repeating request targets a closing
        // device.
        stopCameraPreviewSession();
        try {
            // This blocks until any in-flight open has finished and released the permit in
            // onOpened. Closing the device then leads to onClosed, which releases this permit and
            // clears the lock.
            mCameraOpenCloseLock.acquire();
            if (null != mCameraDevice)   {
                mCameraDevice.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "-ar- camera close Error." + Log.getStackTraceString(e));
        }
        // Returns 1 whenever a close was attempted, and 0 above when there was nothing to close.
        return 1;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public float getCameraAperture() {
        // The getter returns -1 before any repeating request exists. If the key is absent, the
        // null Float throws on unboxing and the catch returns 0.
        if(previewRequest != null){
            try{
                return previewRequest.get(CaptureRequest.LENS_APERTURE);
            }catch (Exception e){

            }
            return 0.0f;
        }
        return -1.0f;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public float getExposureDuration() {
        // Follows the same rules as getCameraAperture: -1 with no request, and 0 when the value is
        // missing.
        if(previewRequest != null){
            try{
                Long et = previewRequest.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
                // SENSOR_EXPOSURE_TIME is in nanoseconds and is scaled by 1e-9 to seconds. A 10 ms
                // exposure (10,000,000 ns) returns 0.01.
                return et.longValue() * 1E-09f;
            }catch (Exception e){

            }
            return 0.0f;
        }
        return -1.0f;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public float getISO() {
        if(previewRequest != null){
            try{
                // The integer sensitivity is widened to float; a missing value gives 0 as above.
                Integer iso = previewRequest.get(CaptureRequest.SENSOR_SENSITIVITY);
                return iso.intValue();
            }catch (Exception e){

            }
            return 0.0f;
        }
        return -1.0f;
    }


    @Override
    public void lockAE() {
        // Delegates unchanged to the base class.
        super.lockAE();
    }

    //----------------------INTERNAL IMPLEMENT------------------------
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int setUpCameraOutputs(Context context) {
        // Walks the camera list and stops at the first camera that matches cameraFacing and has a
        // stream configuration map. For that camera it sets the orientation code, the preview
        // size, mFovX and mCameraID, then returns 0. It returns 3 if any query throws or no camera
        // qualifies.
        int errCode = 0;

        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String[] cameraIDList = null;
        try {
            cameraIDList = manager.getCameraIdList();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "-ar- camera getCameraIdList Error:" + Log.getStackTraceString(e));
            return 3;
        }

        for (String id : cameraIDList) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = manager.getCameraCharacteristics(id);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "-ar- camera get Camera Characteristics Error:" + Log.getStackTraceString(e));
                return 3;
            }

            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // When cameraFacing is FACING_BACK, front cameras are skipped; otherwise only front
            // cameras are kept. A camera with no LENS_FACING value passes either way, and the first
            // camera with a stream map wins.
            if (cameraFacing == FACING_BACK) {
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)
                    continue;
            } else {
                if (facing != null && facing != CameraCharacteristics.LENS_FACING_FRONT)
                    continue;
            }

            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) continue;
            // Sensor degrees map to codes 0→1, 90→3, 180→2 and 270→4; any other value leaves
            // cameraOrientation unchanged.
            int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if(sensorOrientation == 0){
                cameraOrientation = 1;
            }else if(sensorOrientation == 90){
                cameraOrientation = 3;
            }else if(sensorOrientation == 180){
                cameraOrientation = 2;
            }else if(sensorOrientation == 270){
                cameraOrientation = 4;
            }

            Point displaySize = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getSize(displaySize);

            // The requested width is passed as the upper bound on candidate height. For a 1280x720
            // request, heights from 480 up to 1280 are considered.
            int bigger = mWidth;
            int smaller = mHeight;
            Size  pSize = getPropPreviewSize(map.getOutputSizes(ImageFormat.YUV_420_888), bigger, smaller);
            if (pSize == null) {
                // When no supported size passes the filter, 640x480 is used without checking the
                // map.
                mWidth = 640;
                mHeight = 480;
            }else {
                mWidth = pSize.getWidth();
                mHeight = pSize.getHeight();
            }
            // For 1280x720 this gives 1.777…, the image's width-to-height ratio.
            double aspectRatio = (double)  mWidth / mHeight;

            float[] lengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            SizeF sosSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            // If the sensor is wider than the image, only a cropped part of its width is used. A
            // 6.4x3.6 mm sensor (1.778) feeding a 4:3 image keeps 6.4 × 1.333 / 1.778 = 4.8 mm.
            double sosAspectRatio = (double) sosSize.getWidth() / sosSize.getHeight();
            double sosXEffectiveLength = sosSize.getWidth();
            do {
                if (sosAspectRatio - aspectRatio > 0) {
                    sosXEffectiveLength = sosXEffectiveLength * aspectRatio / sosAspectRatio;
                }
            } while (false);
            // Horizontal FOV is 2·atan(width / 2f) in degrees, using the first listed focal
            // length. For 4.8 mm and f = 4 mm: 2 × atan(0.6) ≈ 61.9°.
            mFovX = (float) (2.0 * Math.toDegrees(Math.atan(sosXEffectiveLength / (2.0f * lengths[0]))));

            Log.i(TAG, "-ar- camera params:" + mWidth + "," + mHeight + " | " + mFovX + "," + sensorOrientation + "," + imageFormat);

            // The id is saved for the openCamera call in startCamera.
            mCameraID = id;
            return errCode;
        }
        return 3;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createCameraPreviewSession() {
        // Called from onOpened after initImageReader. It builds a TEMPLATE_RECORD request whose
        // only target is the reader surface; the session's result arrives on
        // mCaptureSessionStateCallback.
        if (mCameraDevice == null) {
            cameraWorkStatus = CAMERA_NOT_OPEND;
            return;
        }

        try {
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        } catch (Exception e) {
            e.printStackTrace();
            cameraWorkStatus = CameraInterface.CAMERA_CLOSED;
            LogUtil.e(TAG, "-ar- camera createCaptureRequest Error:" + Log.getStackTraceString(e));
            return;
        }
        // The same single surface is both the session output and the request target, since a
        // request may only target the session's outputs.
        List<Surface> _surfaces = Collections.singletonList(mImageReader.getSurface());
        mPreviewRequestBuilder.addTarget(mImageReader.getSurface());

        try {
            mCameraDevice.createCaptureSession(_surfaces, mCaptureSessionStateCallback, mPreviewHandler);
        } catch (Exception e) {
            e.printStackTrace();
            cameraWorkStatus = CameraInterface.CAMERA_CLOSED;
            LogUtil.e(TAG, "-ar- camera createCaptureSession Error:" + Log.getStackTraceString(e));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopCameraPreviewSession()  {
        // Aborts queued captures, stops repeating and closes the session; the resulting onClosed
        // clears mCaptureSession. On IllegalStateException the reference is dropped here instead.
        if(mCaptureSession != null)
        {
            try{
                mCaptureSession.abortCaptures();
                mCaptureSession.stopRepeating();
                mCaptureSession.close();
            }catch (CameraAccessException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "-ar- camera capture stop repeat session error:" + Log.getStackTraceString(e));
            }catch (IllegalStateException e){
                e.printStackTrace();
                LogUtil.e(TAG, "-ar- camera capture stop repeat session error:" + Log.getStackTraceString(e));
                mCaptureSession = null;
            }
        }
    }

    private void initLooper(){
        // Any existing thread is quit first, so only one handler thread is live.
        if(mHandlerThread != null){
            destroyLooper();
        }

        mHandlerThread = new HandlerThread("Camera2");
        mHandlerThread.start();
        mPreviewHandler = new Handler(mHandlerThread.getLooper());
    }

    private void destroyLooper(){
        // Requires mHandlerThread to be non-null. quit stops the looper without delivering
        // callbacks still queued on it.
        mHandlerThread.quit();
        mPreviewHandler = null;
        mHandlerThread = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initImageReader(){
        // Up to 7 images may be held at once; the listener closes each one after copying it.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, imageFormat, 7);
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListner, mPreviewHandler);
        if(imageFormat == ImageFormat.YUV_420_888){
            // Two bytes per pixel hold Y (w·h) plus two chroma planes of up to w·h/2 each. At
            // 1280x720 that is 1,843,200 bytes.
            int totalBytes = mWidth*mHeight*2;
            mPreviewByteBuffer = new byte[totalBytes];
            mPreviewDataBuffer = ByteBuffer.allocate(mPreviewByteBuffer.length);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void destroyImageReader(){
        // The listener is detached before the reader closes, so no callback arrives for a closed
        // reader.
        if(mImageReader != null){
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader.close();
            mImageReader = null;
        }

        if(mPreviewDataBuffer != null){
            mPreviewDataBuffer.clear();
            mPreviewDataBuffer = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Size getPropPreviewSize(Size[] choices, int preferBiggerHeight, int preferSmallerHeight) {
        // Keeps sizes whose width and height are both multiples of 16 (the sum of two non-negative
        // remainders is 0 only when both are 0). Height must lie between 480 and the bound, and
        // width must equal the truncated height × 16/9 or × 4/3. It returns the largest kept size
        // by area, or null. 1280x720 passes, 640x480 passes, and 1920x1080 fails because 1080 % 16
        // = 8.
        Size biggest = null;
        List<Size> algSupportSizes = new ArrayList<>();
        float _4_3 = 4.0f / 3.0f, _16_9 = 16.0f / 9.0f;
        for (Size option : choices) {
            if (option.getHeight() % 16 + option.getWidth() % 16 == 0 && option.getHeight() <= preferBiggerHeight && option.getHeight() >= 480) {
                int pH1 = (int) (option.getHeight() * _16_9);
                int pH2 = (int) (option.getHeight() * _4_3);
                if (option.getWidth() == pH1  || option.getWidth() == pH2) {
                    algSupportSizes.add(option);
                }
            }
        }

        if (algSupportSizes.size() > 0) {
            biggest = Collections.max(algSupportSizes, new CompareSizesByArea());
        }
        return biggest;
    }

    //----------------------INTERNAL CALLBACK------------------------
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // The products are taken as long so large sizes cannot overflow int, and signum
            // reduces the difference to -1, 0 or 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Device lifecycle handler. Every path out of the opening state gives back the startCamera
     * permit here.
     */
    @SuppressLint("NewApi")
    private CameraDevice.StateCallback mDeviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(final @NonNull CameraDevice camera) {
            Log.i(TAG, "-ar- camera onOpened:" + camera);

            mCameraDevice = camera;
            // Cancelling the previous watchdog keeps an earlier open from firing a second report.
            if(checkCameraRunningTask != null){
                checkCameraRunningTask.cancel();
            }
            // Reports an error if no frame has arrived shortly after opening
            checkCameraRunningTask = new TimerTask(){
                @Override
                public void run() {
                    // Runs once, 2500 ms after opening. It reports only if the session is running
                    // (CAMERA_OPENNED) and no image has reached the listener yet.
                    if (allCount == 0 && cameraWorkStatus == CameraInterface.CAMERA_OPENNED) {
                        if(mPreviewDataCallback != null){
                            mPreviewDataCallback.onCameraError(InsightARError.ERROR_CAMERA_TIMEOUT);
                        }
                    }
                }
            };
            // Each open schedules the task on a new Timer.
            new Timer().schedule(checkCameraRunningTask, 2500);

            // The reader must exist before the session is created, because the session is built on
            // the reader's surface.
            initImageReader();
            createCameraPreviewSession();

            if (mCameraOpenCloseLock != null) {
                // Released only after the session request is made, so a waiting stopCamera closes
                // a device whose setup has been started.
                mCameraOpenCloseLock.release();
            }

            if(mPreviewDataCallback != null){
                mPreviewDataCallback.onCameraOpened();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.e(TAG, "-ar- CameraDevice.State onDisconnected");
            // Cleanup here keeps the handler thread alive, unlike onError, and clears the lock so
            // a later stopCamera returns 0.
            destroyImageReader();

            if(checkCameraRunningTask != null){
                checkCameraRunningTask.cancel();
                checkCameraRunningTask = null;
            }
            camera.close();
            mCameraDevice = null;
            if (mCameraOpenCloseLock != null) {
                mCameraOpenCloseLock.release();
                mCameraOpenCloseLock = null;
            }

            cameraWorkStatus = CameraInterface.CAMERA_CLOSED;
            if(mPreviewDataCallback != null){
                mPreviewDataCallback.onCameraDisConnected();
            }
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.e(TAG, "-ar- CameraDevice.State onError:" + error);
            destroyImageReader();
            camera.close();
            mCameraDevice = null;
            // On error the handler thread is quit as well; startCamera must run again to create a
            // new one.
            destroyLooper();

            if (mCameraOpenCloseLock != null) {
                mCameraOpenCloseLock.release();
                mCameraOpenCloseLock = null;
            }

            cameraWorkStatus = CameraInterface.CAMERA_CLOSED;
            // Mapping: in-use, max-in-use and disabled give ERROR_CAMERA_DISABLE; device and
            // service faults give ERROR_CAMERA_DEVICE; any other code gives ERROR_CAMERA_UNKNOWN.
            int _errCode = InsightARError.ERROR_CAMERA_UNKNOWN;
            if (error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE || error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE
                    || error == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED) {
                _errCode = InsightARError.ERROR_CAMERA_DISABLE;
            } else if (error == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE || error == CameraDevice.StateCallback.ERROR_CAMERA_SERVICE) {
                _errCode = InsightARError.ERROR_CAMERA_DEVICE;
            }

            if(mPreviewDataCallback != null){
                mPreviewDataCallback.onCameraError(_errCode);
            }
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            Log.i(TAG, "-ar- CameraDevice.State onClosed");
            destroyImageReader();
            // Releases the permit stopCamera acquired before closing, then clears the lock so a
            // repeated stopCamera returns 0.
            if (mCameraOpenCloseLock != null) {
                mCameraOpenCloseLock.release();
                mCameraOpenCloseLock = null;
            }
            mCameraDevice = null;
            cameraWorkStatus = CameraInterface.CAMERA_CLOSED;

            if(mPreviewDataCallback != null){
                mPreviewDataCallback.onCameraDisConnected();
            }
        }
    };

    /**
     * Session lifecycle handler. Only onConfigured moves the status to CAMERA_OPENNED.
     */
    @SuppressLint("NewApi")
    private CameraCaptureSession.StateCallback mCaptureSessionStateCallback = new CameraCaptureSession.StateCallback(){
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            LogUtil.i(TAG, "--CaptureSession.State onConfigured");
            // If the device went away before configuration finished, the session is not kept.
            if(mCameraDevice == null){
                cameraWorkStatus = CameraInterface.CAMERA_NOT_OPEND;
            }else{
                mCaptureSession = session;
                try{
                    // Preview starts in continuous-video AF, matching isAutoFocusMode = true
                    // below. The built request is kept in previewRequest for the getters.
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    previewRequest = mPreviewRequestBuilder.build();
                    session.setRepeatingRequest(previewRequest, mSessionCaptureCallback, mPreviewHandler);
                    cameraWorkStatus = CameraInterface.CAMERA_OPENNED;
                    isAutoFocusMode = true;
                }catch (Exception e) {
                    e.printStackTrace();
                    cameraWorkStatus = CameraInterface.CAMERA_CLOSED;
                    LogUtil.e(TAG, "--camera setRepeatingRequest Error:" + Log.getStackTraceString(e));
                }
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            LogUtil.e(TAG, "--CaptureSession.State onConfigureFailed");
            // Detaching the listener and target and dropping the builder makes the autofocus
            // methods do nothing until the next open.
            if(mPreviewRequestBuilder != null){
                if(mImageReader != null){
                    mImageReader.setOnImageAvailableListener(null, null);
                    mPreviewRequestBuilder.removeTarget(mImageReader.getSurface());
                }
                mPreviewRequestBuilder = null;
            }
            cameraWorkStatus = CameraInterface.CAMERA_CLOSED;
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            LogUtil.i(TAG, "--CaptureSession.State onClosed");
            if(mPreviewRequestBuilder != null){
                if(mImageReader != null){
                    mImageReader.setOnImageAvailableListener(null, null);
                    mPreviewRequestBuilder.removeTarget(mImageReader.getSurface());
                }
                mPreviewRequestBuilder = null;
            }
            // With the session cleared, the autofocus methods and stopCameraPreviewSession skip
            // their work.
            mCaptureSession = null;
            cameraWorkStatus = CameraInterface.CAMERA_CLOSED;
        }
    };

    /**
     * Per-capture events are only logged and never change state.
     */
    @SuppressLint("NewApi")
    private CameraCaptureSession.CaptureCallback mSessionCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            LogUtil.i(TAG, "--CaptureSession.Capture onCaptureFailed");
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onCaptureBufferLost(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull Surface target, long frameNumber){
            LogUtil.e(TAG, "--CaptureSession.Capture onCaptureBufferLost");
        }

        @Override
        public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
            LogUtil.e(TAG, "--CaptureSession.Capture onCaptureSequenceAborted");
        }

        @Override
        public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
            LogUtil.i(TAG, "--CaptureSession.Capture onCaptureSequenceCompleted");
        }
    };

    /**
     * Runs on the handler thread for each frame. It copies the planes into mPreviewByteBuffer and
     * delivers the bytes with a wall-clock-aligned timestamp.
     */
    @SuppressLint("NewApi")
    private ImageReader.OnImageAvailableListener mOnImageAvailableListner = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // Counted before any check, so frames skipped below still count for the watchdog and
            // the 600-frame interval.
            allCount++;

            // The buffers exist only after initImageReader has run with YUV_420_888.
            if(mPreviewDataBuffer == null || mPreviewByteBuffer == null)
                return;

            // A null return means no image was queued. Every acquired image must be closed below,
            // or the reader stops delivering once 7 are held.
            Image curCameraImage = imageReader.acquireNextImage();
            if (curCameraImage == null)
                return;

            do {
                int _imageFormat = curCameraImage.getFormat();
                Image.Plane[] planes = curCameraImage.getPlanes();
                // Luma byte count; each chroma plane carries uSize/4 samples. At 640x480, uSize is
                // 307,200.
                int uSize = curCameraImage.getWidth()*curCameraImage.getHeight();
                int yuvByteOffset = 0;

                if(_imageFormat == ImageFormat.YUV_420_888)
                {
                    // Planar chroma (pixel stride 1) is reported as IMAGE_FORMAT_YUV_420_888_F
                    if(planes[1].getPixelStride() == 1){
                        _imageFormat = IMAGE_FORMAT_YUV_420_888_F;
                    }

                    // The first frame that reveals a different layout updates imageFormat and
                    // fires onFormatChanged once per change.
                    if(_imageFormat != imageFormat){
                        imageFormat = _imageFormat;
                        if(mPreviewDataCallback != null){
                            mPreviewDataCallback.onFormatChanged();
                        }
                    }

                    // Interleaved chroma (pixel stride 2): U starts at uSize and V at uSize +
                    // 2·uSize/4. At 640x480, U is at 307,200, V at 460,800, and the end at
                    // 614,400.
                    if(_imageFormat == ImageFormat.YUV_420_888){
                        mPreviewDataBuffer.clear();
                        mPreviewDataBuffer.put(planes[0].getBuffer());
                        yuvByteOffset += uSize;
                        mPreviewDataBuffer.position(yuvByteOffset);
                        mPreviewDataBuffer.put(planes[1].getBuffer());
                        yuvByteOffset += planes[1].getPixelStride()*uSize/4;
                        mPreviewDataBuffer.position(yuvByteOffset);
                        mPreviewDataBuffer.put(planes[2].getBuffer());
                        yuvByteOffset += planes[2].getPixelStride()*uSize/4;
                        mPreviewDataBuffer.position(yuvByteOffset);
                        // flip sets the limit to the final offset, 2·uSize. get then needs exactly
                        // that many bytes, matching the array when the image size equals the
                        // reader size.
                        mPreviewDataBuffer.flip();
                        mPreviewDataBuffer.get(mPreviewByteBuffer);
                    }else{
                        // Planar chroma gets a fixed uSize/2 slot per plane: U at uSize and V at
                        // 1.5·uSize. At 640x480, V starts at 460,800.
                        mPreviewDataBuffer.clear();
                        mPreviewDataBuffer.put(planes[0].getBuffer());
                        yuvByteOffset += uSize;
                        mPreviewDataBuffer.position(yuvByteOffset);
                        mPreviewDataBuffer.put(planes[1].getBuffer());
                        yuvByteOffset += uSize/2;
                        mPreviewDataBuffer.position(yuvByteOffset);
                        mPreviewDataBuffer.put(planes[2].getBuffer());
                        yuvByteOffset += uSize/2;
                        mPreviewDataBuffer.position(yuvByteOffset);
                        mPreviewDataBuffer.flip();
                        mPreviewDataBuffer.get(mPreviewByteBuffer);
                    }
                    mPreviewDataBuffer.rewind();

                    // The first delivered frame pairs wall-clock seconds with sensor seconds;
                    // countImage then stays positive, so the pairing is kept.
                    if (countImage <= 0) {
                        firstImageSysTime = System.currentTimeMillis() / 1e3;
                        firstImageTime = curCameraImage.getTimestamp() / 1e9;
                        countImage++;
                    }
                    double trueTimestamp = 0;
                    if(mPreviewDataCallback != null  && countImage > 0){
                        // Wall time at the first frame plus the sensor time elapsed since then.
                        // First frame at 1000.0 s wall and 50.0 s sensor; a later frame at 50.033
                        // s sensor gives 1000.033.
                        trueTimestamp = firstImageSysTime + curCameraImage.getTimestamp() / 1e9 - firstImageTime;
                        mPreviewDataCallback.onPreviewData(mPreviewByteBuffer, trueTimestamp);
                    }
                }
            }while (false);

            // Closing here frees the slot the reader needs for later frames.
            curCameraImage.close();
            // Every 600th counted frame posts a GC request to the handler thread; at 30 fps that
            // is about every 20 s.
            if (allCount % 600 == 0) {
                mPreviewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtil.i(TAG, "gc when imgCount % 600 == 0");
                            Runtime.getRuntime().gc();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    };

}
