/*
 * Holds the camera's full-frame image size, the image orientation, and two-element FOV (degrees)
 * and focal length (pixels) arrays. reset zeroes everything except orientation, which becomes 3;
 * makeCopy returns an independent object with its own arrays.
 */
package com.netease.insightar.ar;

public class InsightARCameraParam {
    public int width;                                       //全帧图像的宽度

    public int height;                                      //全帧图像的高度
    public int orientation;                                 //图像方向 默认为3
    public float[] fov = new float[2];                          //相机在图像的视角,单位角度(DEG)
    public float[] focalLength = new float[2];                   //相机在图片的焦距,单位像素(PIXEL)

    public InsightARCameraParam()
    {
    }

    public void reset() {
        width = height = 0;
        focalLength[0] = fov[0] = 0.0f;
        focalLength[1] = fov[1] = 0.0f;
        orientation = 3;
    }

    public InsightARCameraParam makeCopy()
    {
        InsightARCameraParam tmp = new InsightARCameraParam();

        tmp.width = width;
        tmp.height = height;
        tmp.orientation = orientation;
        tmp.fov[0] = fov[0];
        tmp.fov[1] = fov[1];
        tmp.focalLength[0] = focalLength[0];
        tmp.focalLength[1] = focalLength[1];

        return tmp;
    }
}
