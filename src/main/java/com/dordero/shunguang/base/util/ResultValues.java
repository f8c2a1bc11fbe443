/*
 * Shared string result codes. Each constant's value is spelled the same as its name, so results
 * are compared by string equality against these fields.
 */
package com.dordero.shunguang.base.util;

public class ResultValues {
    /**
     * 成功
     */
    public final static String SUCCESS = "SUCCESS";
    /**
     * 失败
     */
    public final static String FAIL = "FAIL";
    /**
     * 等待返回结果
     */
    public final static String WAIT = "WAIT";
    /**
     * 操作已被用户取消
     */
    public final static String CANCELLED = "CANCELLED";
    /**
     * 当前环境不支持
     */
    public final static String UNSUPPORTED = "UNSUPPORTED";
    /**
     * 超时
     */
    public final static String TIMEOUT = "TIMEOUT";
    /**
     * 发生异常
     */
    public final static String ERROR = "ERROR";
    /**
     * 被占用
     */
    public final static String OCCUPIED = "OCCUPIED";

}
