package com.dordero.base.util;

/**
 * 支付结果返回值
 */
public class ResultValues {

	/**
	 * 请求成功
	 */
    public static final String SUCCESS = "SUCCESS";
    /**
     * 响应超时
     */
    public static final String TIMEOUT = "TIMEOUT";
    /**
     * 支付订单已被使用
     */
    public static final String OCCUPIED = "OCCUPIED";
    /**
     * 该商户订单支付中
     */
    public static final String WAIT = "WAIT";
    /**
     * 支付订单已被取消
     */
    public static final String CANCELLED = "CANCELLED";
    /**
     * 错误
     */
    public static final String ERROR = "ERROR";
    /**
     * 支付失败
     */
    public static final String FAIL = "FAIL";
    /**
     * 该支付渠道暂时不支持
     */
    public static final String UNSUPPORTED = "UNSUPPORTED";
	
}
