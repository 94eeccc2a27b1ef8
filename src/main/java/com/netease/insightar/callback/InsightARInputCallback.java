/*
 * Callbacks for camera and IMU input: camera open, format change, errors and disconnect, preview
 * frames, sensor start, errors and samples.
 */
package com.netease.insightar.callback;

/**
 * 相机与IMU输入数据回调接口
 */
public interface InsightARInputCallback {
    void onCameraOpened();

    void onFormatChanged();

    void onCameraError(int errorCode);

    void onCameraDisConnected();

    void onPreviewData(byte[] data, double timestamp);

    void onSensorStarted();

    void onSensorError(int errorCode);

    void onSensorData(int type, double[] data, double timestamp);
}
