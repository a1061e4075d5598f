/*
 * Integer status codes passed to SDK listeners, such as NO_INIT and NO_LOGIN from login and pay,
 * and HAS_LOGIN when a valid session already exists.
 */
package cn.fendedex.sdk;

public class SDKStatusCode {
	/**
	 * 操作成功
	 */
	public static final int SUCCESS = 0;
	
	/**
	 * 初始化失败
	 */
	public static final int INIT_FAIL = 1;
	
	/**
	 * 登录失败
	 */
	public static final int LOGIN_FAIL = 2;
	
	/**
	 * 未初始化
	 */
	public static final int NO_INIT = 3;
	
	/**
	 * 未登录
	 */
	public static final int NO_LOGIN = 4;
	
	/**
	 * 支付失败
	 */
	public static final int PAY_FAIL = 5;
	
	/**
	 * 已经登录
	 */
	public static final int HAS_LOGIN = 6;
	
	/**
	 * 登录取消
	 */
	public static final int LOGIN_CANCEL = 7;
}
