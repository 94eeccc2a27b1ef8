/*
 * Holds one camera pose in several coordinate systems: a 3x3 rotation plus translation, center and
 * quaternion vectors for the display frame, with OpenGL-view and u3d variants. reset and makeCopy
 * both walk indices 0 to 2 in one loop, then handle quaternion index 3 on its own.
 */
package com.netease.insightar.ar;

public class InsightARCameraPose {
    public float[][] rotation;                //获取display坐标系下的相机旋转矩阵
    public float[] translation;               //获取display坐标系下的相机位置
    public float[] quaternion;                //获取display坐标系下的相机旋转的四元数
    public float[] center;                    //获取display坐标系下的相机中心点

    //获取openGL观察坐标系下的相机旋转四元数
    public float[] quaternion_opengl;

    //获取openGL观察坐标系下的相机位移
    public float[] center_opengl;

    //获取unity坐标系下的相机旋转四元数
    public float[] quaternion_u3d;

    //获取unity坐标系下的相机位移
    public float[] center_u3d;

    public InsightARCameraPose()
    {
        rotation = new float[3][3];
        translation = new float[3];
        quaternion = new float[4];
        center = new float[3];
        quaternion_opengl = new float[4];
        center_opengl = new float[3];
        quaternion_u3d = new float[4];
        center_u3d = new float[3];
    }

    public void reset() {
            // One loop covers the 3x3 matrix and the first three entries of every vector and
            // quaternion, since each has at least three elements.
            for(int row = 0; row<3; row++)
            {
                for(int col=0; col<3; col++ )
                {
                    rotation[col][row] = 0.0f;
                }

                translation[row]=0.0f;
                quaternion[row]=0.0f;
                quaternion_opengl[row]=0.0f;
                quaternion_u3d[row]=0.0f;
                center[row]=0.0f;
                center_opengl[row]=0.0f;
                center_u3d[row]=0.0f;
            }
        // Index 3 of each quaternion becomes 1 while all other entries stay 0, so a reset
        // quaternion reads (0,0,0,1).
        quaternion[3]=1.0f;
        quaternion_opengl[3]=1.0f;
        quaternion_u3d[3]=1.0f;
    }

    public InsightARCameraPose makeCopy()
    {
        InsightARCameraPose temp = new InsightARCameraPose();
        for(int row = 0; row<3; row++)
        {
            for(int col=0; col<3; col++ )
            {
                temp.rotation[col][row] = rotation[col][row];
            }

            temp.translation[row]=translation[row];
            temp.quaternion[row]=quaternion[row];
            temp.quaternion_opengl[row]=quaternion_opengl[row];
            temp.quaternion_u3d[row]=quaternion_u3d[row];
            temp.center[row]=center[row];
            temp.center_opengl[row]=center_opengl[row];
            temp.center_u3d[row]=center_u3d[row];
        }
        // Index 3 lies outside the shared loop, so it is copied here; the copy holds new arrays,
        // so changing it leaves this pose untouched.
        temp.quaternion[3]=quaternion[3];
        temp.quaternion_opengl[3]=quaternion_opengl[3];
        temp.quaternion_u3d[3]=quaternion_u3d[3];

        return temp;

    }
}
