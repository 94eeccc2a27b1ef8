/*
 * Bundles one frame's tracking output: scene type, state, reason, timestamp, camera pose, camera
 * parameters and video buffer. The constructor allocates all three sub-objects, so reset can call
 * into them without null checks. makeCopy builds new pose and parameter objects but reuses the
 * same videoBuffer reference, so both results see changes to it.
 */
package com.netease.insightar.ar;

public class InsightARResult {
    public int sceneType;                            //当前AR Session的类型
    public int reason;           //当前AR无效的原因error
    public InsightARCameraPose camera;              //相机整体数据
    public InsightARCameraParam param;              //相机其他参数
    public InsightARCameraBuffer videoBuffer;       //视频数据
    public int state;   //ARTracking state
    public double timestamp;     //当前帧数据时间戳

    public InsightARResult(){
        this.camera = new InsightARCameraPose();
        this.param = new InsightARCameraParam();
        this.videoBuffer = new InsightARCameraBuffer();
    }

    public void reset() {
        sceneType = 0;
        reason = 0;
        state = 0;
        timestamp = 0;
        camera.reset();
        param.reset();
        videoBuffer.reset();
    }

    public InsightARResult makeCopy() {
        InsightARResult temp = new InsightARResult();

        temp.sceneType = sceneType;
        temp.reason = reason;
        temp.state = state;
        temp.timestamp = timestamp;
        temp.camera = camera.makeCopy();
        temp.param = param.makeCopy();
        temp.videoBuffer = videoBuffer;

        return temp;
    }
}
