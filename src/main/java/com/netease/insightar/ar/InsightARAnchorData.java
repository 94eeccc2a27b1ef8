package com.netease.insightar.ar;

/**
 * An anchor found by the engine (type 2 a marker, type 0 a plane or hit point); the engine fills
 * every field.
 */
public class InsightARAnchorData {
    public String identifier;                   //锚点标识,纸牌为其名称
    public int type;                            //锚点类型
    public int alignment;                       //锚点朝向
    public int isValid;                         //是否有效,0为无效
    public float[] transform = new float[16];   //锚点变换矩阵
    public float[] center = new float[3];       //锚点中心点
}
