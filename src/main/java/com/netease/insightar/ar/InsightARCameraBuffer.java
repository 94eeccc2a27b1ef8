package com.netease.insightar.ar;

import java.nio.ByteBuffer;

public class InsightARCameraBuffer {
    public ByteBuffer rgbaData;                 //视频帧RGBA数据,每像素4字节

    public InsightARCameraBuffer()
    {
    }

    /**
     * Drops the frame, so a reset result carries no video data.
     */
    public void reset() {
        rgbaData = null;
    }
}
