/*
 * Drives the legacy android.hardware.Camera API as the CameraInterface built below API level
 * LOLLIPOP_MR1. startCamera checks the camera permission on the caller's thread. It then posts all
 * opening, configuration and preview start to one HandlerThread. stopCamera posts the release to
 * that same thread, so the two run in order there. Preview frames arrive in NV21 through a single
 * reused buffer and go to the InsightARInputCallback with a timestamp in seconds. Progress shows
 * both in cameraWorkStatus and in the callback events onCameraOpened, onCameraError and
 * onCameraDisConnected.
 */
package com.netease.insightar.input;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.netease.insightar.ar.InsightARError;
import com.netease.insightar.utils.DeviceUtil;
import com.netease.insightar.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class Camera1Interface extends CameraInterface implements Camera.PreviewCallback {

    /**
     * Sized in the open routine to one NV21 frame, width*height*3/2 bytes; the camera fills this
     * same array for every frame.
     */
    private byte[] previewBuffer = null;
    /**
     * Created on the first startCamera and kept afterwards, so later starts and stops reuse the
     * same thread; before it exists, stopCamera posts nothing and lockAE returns at once.
     */
    private Handler mCameraHandler = null;
    private HandlerThread mCameraHandlerThread = null;
    private Camera mCamera;
    /**
     * Cached parameters shared by the open routine, both focus methods and lockAE; edits take
     * effect only once passed back through setParameters.
     */
    private Camera.Parameters mCameraParams;
    /**
     * Preview target handed to setPreviewTexture before startPreview; the shown code reads frames
     * only from the callback buffer.
     */
    private SurfaceTexture cameraTexture;

    /**
     * The texture is created once per instance, so every later start reuses it.
     */
    Camera1Interface(){
        TAG = getClass().getSimpleName();
        if (cameraTexture == null) {
            cameraTexture = new SurfaceTexture(10);
        }
        cameraWorkStatus = CAMERA_NOT_OPEND;
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Wall-clock seconds with millisecond resolution, taken when the frame reaches this
        // callback.
        double tt = System.currentTimeMillis() / 1000.0;
        // Only one buffer is queued, so it must be handed back on every frame; otherwise the
        // camera stops delivering after the first frame. It goes back once the consumer has read
        // it, so the next frame cannot overwrite it meanwhile.
        if (mPreviewDataCallback != null) {
            mPreviewDataCallback.onPreviewData(data, tt);
        }
        mCamera.addCallbackBuffer(previewBuffer);
        // allCount feeds getCameraFPS and is reset by CameraInterface.startCamera.
        allCount ++;
    }

    /**
     * Returns 3 when the camera permission is missing, otherwise 0 at once. Opening happens later
     * on the handler thread, so callers learn the outcome through the callback or isCameraWorking,
     * which moves from CAMERA_OPENING to CAMERA_OPENNED or CAMERA_CLOSED.
     */
    @Override
    public int startCamera(Context context, int w, int h, boolean isFrontCamera) {
        // Stores w and h in mWidth and mHeight, which the size search below uses, and resets the
        // frame counters and FPS clock.
        super.startCamera(context, w, h,isFrontCamera);
        cameraWorkStatus = CAMERA_OPENING;
        if (!DeviceUtil.isPermissionGranted(context, Manifest.permission.CAMERA)) {
            LogUtil.e(TAG, "PERMMISION ERR");
            cameraWorkStatus = CAMERA_CLOSED;
            if (mPreviewDataCallback != null) mPreviewDataCallback.onCameraError(InsightARError.ERROR_CAMERA_PERMISSION);
            return 3;
        }

        if (mCameraHandler == null){
            mCameraHandlerThread = new HandlerThread("CameraHandlerThread");
            mCameraHandlerThread.start();
            mCameraHandler = new Handler(mCameraHandlerThread.getLooper());
        }

        mCameraHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // The front facing opens camera id 1; any other facing opens id 0.
                    mCamera = Camera.open(cameraFacing==FACING_FRONT?1:0);
                }catch(Exception e){
                    LogUtil.e(TAG, "ERR_CAMERA_OPEN_FAIL :\n" + e.getMessage());
                    cameraWorkStatus = CAMERA_CLOSED;
                    if (mPreviewDataCallback != null) mPreviewDataCallback.onCameraError(InsightARError.ERROR_CAMERA_DEVICE);
                    return;
                }
                if (mCamera == null) {
                    LogUtil.e(TAG,"ERR_CAMERA_OPEN_FAIL null");
                    cameraWorkStatus = CAMERA_CLOSED;
                    if (mPreviewDataCallback != null) mPreviewDataCallback.onCameraError(InsightARError.ERROR_CAMERA_DISABLE);
                    return;
                }
                // Reads the private mHasPermission field of the Camera object by reflection; if
                // the field is absent or unreadable, the exception is swallowed and opening goes
                // on.
                try {
                    Field field = mCamera.getClass().getDeclaredField("mHasPermission");
                    field.setAccessible(true);
                    boolean result = (boolean)field.get(mCamera);
                    if ( !result ){
                        LogUtil.e(TAG,"ERR_CAMERA_OPEN_FAIL:no permission");
                        if (mPreviewDataCallback != null) mPreviewDataCallback.onCameraError(InsightARError.ERROR_CAMERA_PERMISSION);
                        cameraWorkStatus = CAMERA_CLOSED;
                    }
                }catch (Exception e){

                }

                try {
                    // A failure here releases the camera, so the device is not left held open.
                    mCameraParams = mCamera.getParameters();
                } catch (Exception e) {
                    LogUtil.e(TAG,"ERR_CAMERA_OPEN_FAIL getParameters");
                    cameraWorkStatus = CAMERA_CLOSED;
                    if (mPreviewDataCallback != null) mPreviewDataCallback.onCameraError(InsightARError.ERROR_CAMERA_DISABLE);
                    mCamera.release();
                    mCamera = null;
                    return;
                }

                mCameraParams.setPreviewFormat(ImageFormat.NV21);
                imageFormat = ImageFormat.NV21;

                List<Camera.Size> properPreviewSizes = mCameraParams.getSupportedPreviewSizes();
                // 找出面积最大的预览尺寸，用于计算视场角裁剪
                Camera.Size maxSize = properPreviewSizes.get(0);
                int maxs=1;
                for (Camera.Size size : properPreviewSizes) {
                    if (size.width * size.height > maxs) {
                        maxs = size.width * size.height;
                        maxSize = size;
                    }
                }

                // mWidth, as set from startCamera's w, is passed as the height ceiling; when no
                // size passes the filter, 640x480 is requested instead.
                Camera.Size size = getPropPreviewSize(properPreviewSizes, mWidth);
                if(size == null){
                    mWidth = 640;
                    mHeight = 480;
                }else {
                    mWidth = size.width;
                    mHeight = size.height;
                }

                mCameraParams.setPreviewSize(mWidth, mHeight);
                openAutoFocus();
                mCameraParams.setRecordingHint(true);

                mCamera.setParameters(mCameraParams);

                // Parameters are read back after setParameters, so the width, height and view
                // angles below are what the camera reports, not what was requested.
                mCameraParams = mCamera.getParameters();
                mWidth = mCameraParams.getPreviewSize().width;
                mHeight = mCameraParams.getPreviewSize().height;

                mFovX = mCameraParams.getHorizontalViewAngle();
                float fovY = mCameraParams.getVerticalViewAngle();

                // Example: a 640x480 preview (1.333) on a camera whose largest size is 1920x1080
                // (1.778) takes the first branch. The half-tangent of a 60 degree horizontal
                // angle, 0.577, scales by 0.75 to 0.433, giving mFovX of about 46.8 degrees. Equal
                // ratios leave both angles unchanged.
                double dOriginAspectRatio = ((double)mWidth) / mHeight;
                double dCroppedAspectRatio = ((double)maxSize.width) / maxSize.height;
                double dHalfTanX = Math.tan(Math.toRadians(mFovX * 0.5));
                double dHalfTanY = Math.tan(Math.toRadians(fovY * 0.5));

                // 按预览宽高比相对最大尺寸的裁剪，修正水平或垂直视场角
                if (dOriginAspectRatio < dCroppedAspectRatio) {
                    dHalfTanX = (dHalfTanX * dOriginAspectRatio / dCroppedAspectRatio);
                    mFovX = (float)Math.toDegrees(Math.atan(dHalfTanX)) * 2;
                } else if (dOriginAspectRatio > dCroppedAspectRatio) {
                    dHalfTanY = (dCroppedAspectRatio * dHalfTanY / dOriginAspectRatio);
                    fovY = (float)Math.toDegrees(Math.atan(dHalfTanY)) * 2;
                }

                // fovY is only logged; mFovX is the angle exposed through getFOVX.
                Log.i(TAG, "--camera onOpened: width:" + mWidth + ",height:" + mHeight +
                        "\n fovX:" + mFovX + ",fovY" + fovY + ",format:" +imageFormat);

                // The status becomes CAMERA_OPENNED and onCameraOpened fires before the preview
                // has started.
                cameraWorkStatus = CAMERA_OPENNED;
                if (mPreviewDataCallback != null) mPreviewDataCallback.onCameraOpened();

                // Sized from the read-back preview size, so it matches the NV21 frames delivered;
                // for example 1280x720 needs 1,382,400 bytes.
                previewBuffer = new byte[mWidth *mHeight * 3 / 2];
                mCamera.addCallbackBuffer(previewBuffer);
                try{
                    // If setting the texture fails, the error is only logged and the preview is
                    // still started.
                    mCamera.setPreviewTexture(cameraTexture);
                }catch(IOException e){
                    LogUtil.i(TAG, "--camera setPreviewTexture failed");
                }
                // With the buffer variant, frames are delivered only into buffers queued through
                // addCallbackBuffer, which is why onPreviewFrame requeues previewBuffer.
                mCamera.setPreviewCallbackWithBuffer(Camera1Interface.this);
                mCamera.startPreview();

            }
        });
        return 0;
    }


    /**
     * This class reports no aperture, exposure or ISO; each of these getters returns 0.
     */
    @Override
    public float getCameraAperture(){
        return 0.00f;
    }
    @Override
    public float getExposureDuration(){
        return 0.00f;
    }
    @Override
    public float getISO(){
        return 0.00f;
    }

    //自动对焦
    @Override
    public void openAutoFocus() {
        if (mCamera == null)
            return;
        if ( mCameraParams == null )
				mCameraParams = mCamera.getParameters();
        if ( false == isAutoFocusMode ) {
			if ( mCameraParams.getSupportedFocusModes().contains( android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO ) ) {
                mCameraParams.setFocusMode( android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                mCamera.setParameters( mCameraParams );
            }
            isAutoFocusMode = true;
        }
    }

    //取消连续对焦，改用手动、固定或微距对焦模式
    @Override
    public void cancleAutoFocus() {
        if (mCamera == null)
            return;
        if ( mCameraParams == null )
			mCameraParams = mCamera.getParameters();
        if ( isAutoFocusMode ){
            List<String> focusModes = mCameraParams.getSupportedFocusModes();

            // Focus modes are tried in this order: "manual", then fixed, then macro. With none of
            // them supported, the mode stays as it is.
            if (focusModes.contains("manual")) {
                mCameraParams.setFocusMode("manual");
            } else if ( focusModes.contains( android.hardware.Camera.Parameters.FOCUS_MODE_FIXED ) ) {
                mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            } else if ( focusModes.contains( android.hardware.Camera.Parameters.FOCUS_MODE_MACRO ) ) {
                mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }
            mCamera.setParameters( mCameraParams );
            isAutoFocusMode = false;
        }
    }

    /**
     * Counters reset at once, then the release is queued behind any pending open on the handler
     * thread, and 1 is returned immediately. Only after the release does the status turn
     * CAMERA_CLOSED and onCameraDisConnected fire.
     */
    @Override
    public int stopCamera(){
        super.stopCamera();
        if (mCameraHandler != null) {
            mCameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCamera == null) return;
                    mCamera.stopPreview();
                    mCamera.setPreviewCallback(null);
                    mCamera.addCallbackBuffer(null);
                    try {
                        mCamera.setPreviewTexture(null);
                    }catch (IOException e){

                    }
                    mCamera.release();
                    mCamera = null;
                    Log.i(TAG, "--camera onClosed");
                    cameraWorkStatus = CAMERA_CLOSED;
                    if(mPreviewDataCallback != null)
                    mPreviewDataCallback.onCameraDisConnected();
                }
            });
        }
        return 1;
    }

    /**
     * Posted to the camera thread, so it runs after any pending open. It turns on the auto
     * exposure lock only when the cached parameters report it off, then reads the parameters back.
     * Failures are logged, not reported to the callback.
     */
    @Override
    public void lockAE(){
        if (mCameraHandler == null){
            LogUtil.w(TAG, "-ar- lockAE() Failed : Camera Handler is null");
            return;
        }
        mCameraHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean val = false;
                try {
                    val = mCameraParams.getAutoExposureLock();
                }catch(Exception e){
                    LogUtil.w(TAG, "-ar- lockAE() Failed : getAutoExposureLock() error ");
                }

                if (val == false) {
                    try {
                        mCameraParams.setAutoExposureLock(true);
                        mCamera.setParameters(mCameraParams);
                        mCameraParams = mCamera.getParameters();
                    }catch (Exception e){
                        e.printStackTrace();
                        LogUtil.w(TAG, "-ar- lockAE() Failed");
                    }
                }
            }
        });
    }

    /**
     * Keeps sizes whose width and height are both multiples of 16, whose height lies between 480
     * and maxH, and whose width equals height*16/9 or height*4/3 truncated. It then returns the
     * largest by area, or null if none qualify. Example with maxH 1280: 1920x1080 fails since 1080
     * is not a multiple of 16, while 1280x720 and 640x480 pass, and 1280x720 wins.
     */
    private Camera.Size getPropPreviewSize(List<Camera.Size> sizes, int maxH) {
        Camera.Size bestSize = null;
        List<Camera.Size> properSizes = new ArrayList<>();
        float ratioW = 16 / 9f;
        float ratioH = 4 / 3f;
        for(Camera.Size size : sizes){
            if((size.height % 16 + size.width % 16 == 0) &&
                    size.height <= maxH && size.height >= 480
                    ){
                int face1 = (int) (size.height * ratioW);
                int face2 = (int) (size.height * ratioH);

                if( (size.width == face1) || (size.width == face2)  ){
                    properSizes.add(size);
                }
            }
        }
        if(properSizes.size() > 0){
            bestSize = Collections.max(properSizes, new CompareSizesByArea());
        }

        return bestSize;
    }
    /**
     * Areas are computed as long, so large sizes cannot overflow int before the comparison.
     */
    private class CompareSizesByArea implements Comparator<Camera.Size>{
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return Long.signum((long)lhs.width * lhs.height - (long)rhs.width * rhs.height);
        }
    }
}
