package com.cmcc.aoe.sdk;

import android.content.Context;

public abstract class AoiCallback
{
    public final String Version = "1.0.1";
    
    /**
     * set the host application's context.
     * 设置宿主应用实例
     * @param context
     */
    public abstract void setContext(Context context);
    
    /**
     * interface to receive initialization function operation response and result
     * 接收初始化返回结果的接口
     * @param code
     * @param message
     */
    public abstract void onInit(int code, String message);
    
    /**
     * interface to receive push data function operation response and result
     * 接收业务数据返回结果的接口
     * @param code
     * @param data
     */
    public abstract void onPostData(int code, byte[] data);
    
    /**
     * interface to receive SDK exit function response
     * 接收注销返回结果的接口
     * @param code
     */
    public abstract void onUnregister(int code);
    
    /**
     * interface to receive each client push data
     * 接收客户端推送数据的接口
     * @param mid
     * @param data
     */
    public abstract void onNotifyData(int mid, byte[] data);
    
}
