/*
 * Event message for listeners, carrying a version, a type such as EVENT_NEW_MARKER, and
 * type-specific params. The three-argument constructor also replaces the static default version,
 * so later two-argument messages take it: after new InsightARMessage(10500, 601, p), new
 * InsightARMessage(602, q) gets version 10500.
 */
package com.netease.insightar.ar;

public class InsightARMessage {
    public static final int EVENT_NEW_MARKER = 601; //AR识别新纸牌
    public static final int EVENT_NEW_PLANE = 602;
    private static int defaultVersion = 10401;   //版本号 一般不用传入，默认当前版本
    public int version;   //版本号 例如 10401 表示1.4.1版本
    public int type;     //消息类型 参见 @EVENT_NEW_MARKER
    public String[] params;  //根据type的不同，组合也有所变化 EVENT_NEW_MARKER 为 纸牌对象名称
    public InsightARMessage(int version,int type,String[] params){
        this.version = version;
        defaultVersion = version;
        this.type = type;
        this.params = params;
    }

    public InsightARMessage(int type,String[] extra){
        this.version = defaultVersion;
        this.type = type;
        this.params = extra;
    }

}
