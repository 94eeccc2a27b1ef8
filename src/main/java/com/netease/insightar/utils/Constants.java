/*
 * Defines the integer codes used across the library: engine states 0 to 10, status codes 401 to
 * 403, 500 and 503, and error codes grouped by camera (101–106), sensors (200–204), native layer
 * (300–301) and account (1000xx). It also holds two native library file names. getCodeContent
 * turns a code into an English message. All codes share one int space and must stay distinct,
 * because getCodeContent switches on them together.
 */
package com.netease.insightar.utils;

public class Constants {
    public final static int VERSION_NUM = 142;

    /**
     * Full file names with the lib prefix and .so suffix, not the short names that
     * System.loadLibrary takes.
     */
    public final static String LIB_AR_ENGINE = "libAREngine.so";
    public final static String LIB_AR_RENDER = "libARRender.so";


    /**
     * Engine states count up from 0, and each has a case in getCodeContent.
     */
    public final static int AR_UNINIT = 0;
    public final static int AR_INIT_FAIL = 1;
    public final static int AR_INITING = 2;
    public final static int AR_INIT_SUCCESS = 3;
    public final static int AR_DETECTING = 4;
    public final static int AR_DETECTING_SUCCESS = 5;
    public final static int AR_TRACKING_SUCCESS = 6;
    public final static int AR_TRACKING_FAIL = 7;
    public final static int AR_TRACKING_LOST = 8;
    public final static int AR_TRACKING_STOP = 9;
    public final static int AR_NOT_DEFINE = 10;

    /**
     * A string compared as text, so it is outside the int codes and getCodeContent cannot describe
     * it.
     */
    public final static String REQUEST_OK = "000000";

    /**
     * AR_OK is 500, not 0. Zero is AR_UNINIT, so a zero passed to getCodeContent reads as not
     * initialised.
     */
    public final static int AR_OK = 500;

    /**
     * getCodeContent gives HAS_STARTED a sentence but returns the bare names for NOT_READY and
     * HAS_STOPPED.
     */
    public final static int NOT_READY = 401;

    public final static int HAS_STARTED = 402;

    public final static int HAS_STOPPED = 403;

    //权限代码
    public final static int PERMISSION_NOT_ALLOWED = 100;
    //产品ID错误
    public final static int PRODUCT_ID_ERROR = 100005;
    //算法初始化错误
    public final static int ALGO_INIT_ERROR = 100006;
    //包名错误
    public static final int PACKAGE_NAME_ERROR = 503;

    //----------Camera相关错误码--------------------------------

    public final static int CAMERA_WAIT_TIME_OUT = 101;    //申请访问Camera超时
    /**
     * Each camera code has its own case in getCodeContent; a new code here needs a case too or it
     * reads as Unknown Error.
     */
    public final static int CAMERA_OPEN_FAILED = 102;    //访问Camera失败
    public final static int CAMERA_DISCONNECTED = 103;    //Camera已断开
    public final static int CAMERA_PREVIEW_ERROR = 104;    //启动Camera预览错误
    public final static int CAMERA_HAS_CLOSED = 105;    //Camera已关闭
    public final static int CAMERA_STOP_ERROR = 106;    //停止Camera预览错误

    //------------------Sensor相关------------------------------------------------
    public final static int IMU_ACCESS_FAILED = 200;      //无法访问SensorManager
    /**
     * 200 means the SensorManager itself is unavailable, and 201 to 204 each mean one missing
     * sensor type.
     */
    public final static int NO_ACCELERATOR_SENSOR = 201;      //没有加速度计
    public final static int NO_GYROSCROPE_SENSOR = 202;      //没有陀螺仪
    public final static int NO_GRAVITY_SENSOR = 203;      //没有重力传感器
    public final static int NO_ROTATION_SENSOR = 204;      //没有旋转传感器

    //-----------------Native相关-------------------------------------------------
    public final static int COULD_NOT_FIND_JVM = 300;   //Native层无法找到当前绑定的JVM
    public final static int COULD_NOT_ATTATCH_THREAD = 301;   //Native层无法绑定当前线程

    //-----------------Account错误相关------------------------------------------------
    public final static int PERMISSION_ERROR = 100007;
    /**
     * None of the 1000xx codes, including PRODUCT_ID_ERROR and ALGO_INIT_ERROR, has a case in
     * getCodeContent, so each yields Unknown Error.
     */
    public final static int NETWORK_ERROR = 100004;
    public final static int DOWNLOAD_ERROR = 100003;
    public final static int NO_LOCAL_RESOURCE_ERROR = 100008;
    public final static int DOWNLOAD_CANCELED = 100009;
    public final static int GET_PACKAGE_UPDATE_TIME_ERROR = 100010;
    public final static int ACCOUNT_ERROR = 100001;
    public final static int PRODUCTS_ERROR = 100002;
    public final static int WRONG_MODEL_ID_INPUT_ERROR = 100011;
    public final static int INVALIDATE_EVENT_ID_OR_MODEL_NAME = 100012;
    public final static int NO_LOCAL_SPECIFIED_URL = 100013;
    public final static int ACCOUNT_TIMESTAMP_ERROR = 100014;
    

    /**
     * Maps a code to a fixed message through a switch, and any value without a case, including
     * negatives, falls to the default. Example: 202 gives the gyroscope text and 100004 gives
     * Unknown Error. Case labels must be distinct, so two constants with the same value here would
     * stop the class compiling.
     */
    public static String getCodeContent(int errcode) {
        switch (errcode) {
            case AR_UNINIT:
                return "InsightAR has not been Inited";
            case AR_INIT_FAIL:
                return "Initialising InsightAR Failed";
            case AR_INITING:
                return "InsightAR is initialising";
            case AR_INIT_SUCCESS:
                return "Initialising InsightAR Successed";
            case AR_DETECTING:
                return "InsightAR Detecting";
            case AR_DETECTING_SUCCESS:
                return "InsightAR Detecting Successfully";
            case AR_TRACKING_SUCCESS:
                return "InsightAR Tracking Successfully";
            case AR_TRACKING_FAIL:
                return "InsightAR Tracking Failed";
            case AR_TRACKING_LOST:
                return "InsightAR Tracking Nothing";
            case AR_TRACKING_STOP:
                return "InsightAR has Stoped";
            case AR_NOT_DEFINE:
                return "Initialising InsightAR Error";
            case AR_OK:
                return "OK";

            //-----------------Initialise Error--------------------------------
            case PERMISSION_NOT_ALLOWED:
                // The message contains a line break, so it prints on two lines.
                return "Permission Error:\nplease checkout Camera/Read_Storage Permission";
            case CAMERA_WAIT_TIME_OUT:
                return "Time out to access Camera";
            case CAMERA_OPEN_FAILED:
                return "open Camera Failed";
            case CAMERA_DISCONNECTED:
                return "Camera is disconnected";
            case CAMERA_PREVIEW_ERROR:
                return "Camera preview Failed";
            case CAMERA_HAS_CLOSED:
                return "Camera has been Closed";
            case CAMERA_STOP_ERROR:
                return "Stopping camera Failed";
            case IMU_ACCESS_FAILED:
                return "Access SensorManager Failed";
            case NO_ACCELERATOR_SENSOR:
                return "Device has no Sensor Accelerometer";
            case NO_GYROSCROPE_SENSOR:
                return "Device has no Sensor Gyroscrope";
            case NO_GRAVITY_SENSOR:
                return "Device has no Sensor Gravity";
            case NO_ROTATION_SENSOR:
                return "Device has no Sensor Rotation";
            case NOT_READY:
                return "NOT_READY";
            case HAS_STARTED:
                return "InsightAR has been started";
            case HAS_STOPPED:
                return "HAS_STOPPED";
            case COULD_NOT_FIND_JVM:
                return "Native code could not find current JVM";
            case COULD_NOT_ATTATCH_THREAD:
                return "Native code could not Attatch current Thread";
            case PACKAGE_NAME_ERROR:
                return "This Application is not allowd to run InsightAR";

            // Used for every code without a case, so the result cannot tell an unknown number from
            // a known but undescribed one.
            default:
                return "Unknown Error";

        }
    }


}
