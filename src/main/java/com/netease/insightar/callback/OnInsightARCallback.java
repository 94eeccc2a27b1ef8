package com.netease.insightar.callback;

import com.netease.insightar.ar.InsightARMessage;
import com.netease.insightar.ar.InsightARResult;

/**
 * 数据回调接口
 */
public interface OnInsightARCallback {
    /**
     * 视觉跟踪数据监听
     * @param result 视觉状态结果数据
     */
    void onTracking(InsightARResult result);

    /**
     * 发生异常错误时的回调
     * @param type 错误类型
     * @param info 错误信息
     */
    void onARError(int type, String info);

    /**
     * 3D渲染事件回调
     * @param message 事件消息
     */
    void on3DEventMessage(InsightARMessage message);
}
