/*
 * Defines reason codes 0 to 19 for camera, sensor, config, authentication, device and tracking
 * problems, and turns a code into readable text. The session calls getErrorMessage when a tracking
 * result in one of its error states carries a reason, and passes both the code and this text to
 * its listeners.
 */
package com.netease.insightar.ar;

public class InsightARError {
    public static final int NONE = 0;  //No ISSUE
    //open Camera Error
    public static final int ERROR_CAMERA_DEVICE = 1;
    //Camera Permission not Granted
    public static final int ERROR_CAMERA_PERMISSION = 2;
    /**
     * Codes 1 to 5 cover camera failures; 6 to 10 cover sensor access and missing IMU data.
     */
    public static final int ERROR_CAMERA_TIMEOUT = 3;
    public static final int ERROR_CAMERA_DISABLE = 4;
    public static final int ERROR_CAMERA_UNKNOWN = 5;
    /**
     * WARNING_ codes name conditions such as a missing sensor or poor surroundings, while ERROR_
     * codes name failures; getErrorMessage treats both alike.
     */
    public static final int WARNING_IMU_ACCESS = 6;
    public static final int WARNING_ACCE_ACCESS = 7;
    public static final int WARNING_GYRO_ACCESS = 8;
    public static final int WARNING_GRAV_ACCESS = 9;
    public static final int ERROR_NO_IMU_DATA = 10;
    //get config failed
    public static final int ERROR_CONFIGFILE_NOT_FOUND = 11;
    //config file is wrong
    public static final int ERROR_CONFIGFILE_ERROR =12;
    //AppKey or AppSecret Error
    public static final int ERROR_AppKey_SECRET_ERROR = 13;
    //There exist another ARScene which has been started, plz stop it first
    public static final int WARNING_AR_RUNGING = 14;
    public static final int ERROR_DEVICE_UNSUPPORTED = 15;
    //insufficient feature points.This environment may be too simple and lack of features for AR-Tracking
    public static final int WARNING_INSUFFICIENT_FEATURES = 16;
    //camera TRACK_BAD
    public static final int WARNING_TRACK_BAD = 17; 
     //This environment may be too dark.Please move to somewhere brighter
    public static final int WARNING_LOW_LIGHT = 18;
    /**
     * Last defined code; getErrorMessage has a case for every value from 1 up to this one.
     */
    public static final int WARNING_EXCESSIVE_MOTION = 19;

    /**
     * Each known code maps to a message made of the constant's name, a period, then a hint. 0 and
     * any code outside 1 to 19 fall through the switch and return "NONE"; for example, reason 20
     * or -1 gives "NONE".
     */
    public static String getErrorMessage(int reason){
        String errMsg = "NONE";
        switch (reason){
            case ERROR_CAMERA_DEVICE:
                errMsg="ERROR_CAMERA_DEVICE.Camera may be in use,or maybe permission is not granted";
                break;
            case ERROR_CAMERA_PERMISSION:
                errMsg = "ERROR_CAMERA_PERMISSION.Camera permission is not granted";
                break;
            case ERROR_CAMERA_TIMEOUT:
                errMsg ="ERROR_CAMERA_TIMEOUT.Opening camera is out of wait Time";
                break;
            case ERROR_CAMERA_DISABLE:
                errMsg ="ERROR_CAMERA_DISABLE.Camera is not available,or permission may be not granted";
                break;
            case ERROR_CAMERA_UNKNOWN:
                errMsg ="ERROR_CAMERA_UNKNOWN.Camera is not available with unknown reason";
                break;
            case WARNING_IMU_ACCESS:
                errMsg ="WARNING_IMU_ACCESS.This device's IMU sensor service is not available";
                break;
            case WARNING_ACCE_ACCESS:
                errMsg ="WARNING_ACCE_ACCESS.This device's accelerator sensor is not available";
                break;
            case WARNING_GYRO_ACCESS:
                errMsg ="WARNING_GYRO_ACCESS.This device's gyroscrope sensor is not available";
                break;
            case WARNING_GRAV_ACCESS:
                errMsg ="WARNING_GRAV_ACCESS.This device's gravity sensor is not available";
                break;
            case ERROR_NO_IMU_DATA:
                errMsg ="ERROR_NO_IMU_DATA.This type ARScene is running with IMU sensors which is not available";
                break;
            case ERROR_CONFIGFILE_NOT_FOUND:
                errMsg ="ERROR_CONFIGFILE_NOT_FOUND.InsightAR SDK config files is missing,please check the files configured in MR";
                break;
            case ERROR_CONFIGFILE_ERROR:
                errMsg ="ERROR_CONFIGFILE_ERROR.InsightAR SDK config files is Wrong,please check the files configured in MR";
                break;
            case ERROR_AppKey_SECRET_ERROR:
                errMsg ="ERROR_AppKey_SECRET_ERROR.Checking authentication work went wrong," +
                        "plaese check the network, AppKey or AppSecret ";
                break;
            case WARNING_AR_RUNGING:
                errMsg ="WARNING_AR_RUNGING.Current ARScene is running";
                break;
            case ERROR_DEVICE_UNSUPPORTED:
                errMsg ="ERROR_DEVICE_UNSUPPORTED.Sorry this device is not support by InsightAR,maybe because OS version is too low,or performace is not satisfied";
                break;
            case WARNING_INSUFFICIENT_FEATURES:
                errMsg ="WARNING_INSUFFICIENT_FEATURES.This environment may be too simple and lack of features for AR-Tracking";
                break;
            case WARNING_TRACK_BAD:
                errMsg ="WARNING_TRACK_BAD.Sorry ,AR is working badly right now";
                break;
            case WARNING_LOW_LIGHT:
                errMsg ="WARNING_LOW_LIGHT.This environment may be too dark.Please move to somewhere brighter";
                break;
            case WARNING_EXCESSIVE_MOTION:
                errMsg ="WARNING_EXCESSIVEMOTION.Your movement was too fast";
                break;
        }
        // errMsg starts as "NONE", so only a matched case replaces it.
        return errMsg;
    }
}
