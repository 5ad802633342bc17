package com.tortetro.mobilesdk;

/**
 * 0 means success and failures are negative. Login codes use -1 to -22, parameter and login checks
 * use -1000 and -1001, and payment codes use -2002 to -2006. SESSION_OUTOFDATE is positive, so a
 * "result < 0" check misses it. -21 is not assigned here. New codes must not reuse any existing
 * value.
 */
public class SnailErrorCode {

	/** 操作成功 error code: 0 */
	public static final int SNAIL_COM_PLATFORM_SUCCESS = 0;
	/** 用户取消登录，或者主动取消窗口 */
	public static final int SNAIL_COM_PLATFORM_ERROR_CANCEL = -2; // 用户取消登录
	/** SDK未初始化 */
	public static final int SNAIL_COM_PLATFORM_ERROR_UNINIT = -1;// 未初始化
	/** 未知异常 （通常为sdk的bug，请联系技术支持） */
	public static final int SNAIL_COM_PLATFORM_ERROR_UNKNOW = -3;// 未知异常

	/** 发送手机校验短信失败 */
	public static final int SNAIL_COM_PLATFORM_ERROR_SEND_SMS_FAILED = -4;// 发送手机校验短信失败

	/** 代表uuid获取失败 */
	public static final int SNAIL_COM_PLATFORM_ERROR_UUID = -5;// 代表uuid获取失败

	/** sdk通信错误，发送whide错误 */
	public static final int SNAIL_COM_PLATFORM_ERROR_SEND_STATE = -6;// sdk通信错误，发送whide错误

	/** 服务器返回错误(可能是网络不好导致或服务器短暂响应不过来) */
	public static final int SNAIL_COM_PLATFORM_ERROR_SERVER_RES_ERROR = -7;// 服务器返回错误

	/** 操作失败(alert提示弹出，等待一下再操作) */
	public static final int SNAIL_COM_PLATFORM_ERROR_OPERATION_FAILED = -8;// 操作失败

	/** 网络异常 */
	public static final int SNAIL_COM_PLATFORM_ERROR_NETWORK_ERROR = -9;// 网络异常

	/** 一键注册失败 */
	public static final int SNAIL_COM_PLATFORM_ERROR_ONE_KEY_REGISTER_FAILED = -10;// 一键注册失败

	/** 登录失败 */
	public static final int SNAIL_COM_PLATFORM_ERROR_LOGIN_FAIL = -11; // 登录失败（用户名或密码输入有误）

	/** 账号被冻结，登录失败 */
	public static final int SNAIL_COM_PLATFORM_ERROR_ACCOUNT_FROZEN = -12;// 账号被冻结，登录失败
	/** 账号被锁定 */
	public static final int SNAIL_COM_PLATFORM_ERROR_ACCOUNT_LOCKED = -13; // 账号被锁定

	/** 密码错误 */
	public static final int SNAIL_COM_PLATFORM_ERROR_PASSWORD_INCORRECT = -14;// 密码错误

	/** 发送校验短信超时，代表用户没有收到短信 */
	public static final int SNAIL_COM_PLATFORM_ERROR_SEND_SMS_TIMEOUT = -15;// 发送校验短信超时

	/** 连接服务器失败 */
	public static final int SNAIL_COM_PLATFORM_ERROR_CONNECT_TO_SERVER_FAILED = -16; // 连接服务器失败

	/** 手机验证失败 */
	public static final int SNAIL_COM_PLATFORM_ERROR_VERIFY_FAILED = -17;// 手机验证失败

	/** 注册失败 */
	public static final int SNAIL_COM_PLATFORM_ERROR_REGISTER_FAILED = -18; // 注册失败

	/** 判断客户端获取的视讯与后台的不一致 */
	public static final int SNAIL_COM_PLATFORM_ERROR_AIDUUD_NOTMATCH = -19;

	/** 账号不存在 */
	public static final int SNAIL_COM_PLATFORM_ERROR_ACCOUNT_NON_EXISTENT = -22;
	/** 不能一键注册（用户中心创建的账号无法进行一键注册） */
	public static final int SNAIL_COM_PLATFORM_ERROR_UNABLE_ONE_KEY_REGISTER = -20;

	/** 取消支付 */
	public static final int SNAIL_COM_PLATFORM_ERROR_PAY_CANCEL = -2002;// 取消支付
	/** 支付请求已经提交,但是未支付 */
	public static final int SNAIL_COM_PLATFORM_ERROR_PAY_REQUEST_SUBMITTED = -2003;// 支付请求已经提交,但是未支付
	/** 支付界面关闭 */
	public static final int SNAIL_COM_PLATFORM_ERROR_PAY_CLOSED = -2004;
	/** 支付失败 */
	public static final int SNAIL_COM_PLATFORM_ERROR_PAY_FAILURE = -2005;// 支付失败
	/**
	 * 其他支付异常 （通常为其他支付方式SDK异常） sdk所支持的第三方支付都做了异常处理
	 */
	public static final int SNAIL_COM_PLATFORM_ERROR_OTHER_PAY = -2006;

	/** 你传入参数为空了 */
	public static final int SNAIL_COM_PLATFORM_ERROR_PARAM_IS_NULL = -1000;
	/** 需要登录 */
	public static final int SNAIL_COM_PLATFORM_ERROR_NEED_LOGIN = -1001;

	/** 认证信息数据过期, 要求重新登陆 */
	public static final int SNAIL_COM_PLATFORM_ERROR_SESSION_OUTOFDATE = 1008;

}
