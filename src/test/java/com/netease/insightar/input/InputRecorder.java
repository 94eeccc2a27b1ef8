/*
 * Stands in for an input's callback and records every call for tests to check. Camera and sensor
 * errors share one list, as do frame and sample times. List writes are synchronized and the flags
 * are volatile, so a test thread polling through ARDevice.waitFor sees updates made on input
 * threads.
 */
package com.netease.insightar.input;

import com.netease.insightar.callback.InsightARInputCallback;

import java.util.ArrayList;
import java.util.List;

/** Records what an input hands its callback. */
class InputRecorder implements InsightARInputCallback {
    final List<Integer> errors = new ArrayList<>();
    final List<double[]> samples = new ArrayList<>();
    final List<byte[]> frames = new ArrayList<>();
    final List<Double> times = new ArrayList<>();
    volatile boolean opened, disconnected, sensorStarted;
    int formatChanges;

    public void onCameraOpened() {
        opened = true;
    }

    public void onFormatChanged() {
        formatChanges++;
    }

    public synchronized void onCameraError(int errorCode) {
        errors.add(errorCode);
    }

    public void onCameraDisConnected() {
        disconnected = true;
    }

    public synchronized void onPreviewData(byte[] data, double timestamp) {
        // Stores a copy, so later writes to the caller's array don't change recorded frames.
        frames.add(data.clone());
        times.add(timestamp);
    }

    public void onSensorStarted() {
        sensorStarted = true;
    }

    public synchronized void onSensorError(int errorCode) {
        errors.add(errorCode);
    }

    public synchronized void onSensorData(int type, double[] data, double timestamp) {
        samples.add(new double[]{type, data[0], data[1], data[2]});
        times.add(timestamp);
    }
}
