/*
 * Holds the camera state and entry points shared by the platform-specific camera classes:
 * requested size, facing, frame counters, field of view and a work status. getInstance builds one
 * implementation on its first call, Camera1Interface below API level LOLLIPOP_MR1 and
 * Camera2Interface otherwise, and returns that cached instance afterwards. The base methods only
 * record settings or return zeros, and subclasses call them first.
 */
package com.netease.insightar.input;

import android.content.Context;
import android.os.Build;

import com.netease.insightar.callback.InsightARInputCallback;

public class CameraInterface {
    private static CameraInterface mInstance;
    static String TAG = CameraInterface.class.getSimpleName();
    static final int FACING_FRONT = 0;
    static final int FACING_BACK = 1;
    /**
     * Status values held in cameraWorkStatus and returned by isCameraWorking.
     */
    public static int CAMERA_NOT_OPEND = 0;
    public static int CAMERA_OPENING = 1;
    public static int CAMERA_OPENNED = 2;
    public static int CAMERA_CLOSED = 3;


    InsightARInputCallback mPreviewDataCallback;
    int mWidth, mHeight;
    double firstImageTime = 0;
    double firstImageSysTime = 0;
    int countImage = 0;
    int cameraFacing = FACING_BACK;
    int cameraOrientation = 3;
    boolean isAutoFocusMode = false;
    protected int cameraWorkStatus = CAMERA_NOT_OPEND;
    int imageFormat;
    float mFovX;
    final static int IMAGE_FORMAT_YUV_420_888_F = 0x38;

    public static CameraInterface getInstance() {
        if(mInstance==null){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
                mInstance = new Camera1Interface();
            else
                mInstance = new Camera2Interface();
        }

        return mInstance;
    }


    /**
     * Resets the counters and the FPS start time, so getCameraFPS measures from this start.
     */
    public int startCamera(Context context, int w, int h, boolean isFrontCamera){
        mWidth = w;
        mHeight = h;
        firstImageTime = 0;
        countImage = 0;
        allCount = 0;
        startTime = System.currentTimeMillis()/1000.0;
        cameraFacing = isFrontCamera?FACING_FRONT:FACING_BACK;
        return 0;
    }

    //自动对焦
    public void openAutoFocus() { }

    //取消自动对焦
    public void cancleAutoFocus() {

    }

    public int stopCamera(){
        firstImageTime = 0;
        countImage = 0;
        return 1;
    }
    private double startTime;
    int allCount = 0;
    public void setPreviewCallback(InsightARInputCallback callback){
        mPreviewDataCallback = callback;
    }
    /**
     * Averages the frames since the last startCamera; for example, 300 frames over 10 seconds
     * gives 30. Subclasses update allCount.
     */
    public double getCameraFPS() {
        return allCount / (System.currentTimeMillis() / 1000.0 - startTime );
    }

    public float getCameraAperture(){
        return 0.00f;
    }
    public float getExposureDuration(){
        return 0.00f;
    }
    public float getISO(){
        return 0.00f;
    }
    public float getFOVX(){
        return mFovX;
    }
    public int getWidth(){
        return mWidth;
    }
    public int getHeight(){
        return mHeight;
    }
    public int getImagePixelFormat(){ return imageFormat;  }
    public int getCameraOrientation(){ return cameraOrientation; }
    public int isCameraWorking(){ return cameraWorkStatus; }
    public void lockAE(){}
}
