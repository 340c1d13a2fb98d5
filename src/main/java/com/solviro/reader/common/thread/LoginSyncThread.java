/*
 * Adds no behaviour of its own. Both constructors pass straight to StringSyncThread, so login
 * replies go through its session handling unchanged, and the result message has what, arg1 and
 * arg2 all zero.
 */
package com.solviro.reader.common.thread;

import android.os.Handler;

import java.util.Map;

/**
 * 登录请求（密码、第三方、游客、网页登录）。成功的回复带会话 Cookie 和设备密钥 dd，
 * 由 StringSyncThread 记下，随后 ReaderApplication.login 保存。
 */
public class LoginSyncThread extends StringSyncThread {

	public LoginSyncThread(Handler handler, String url) {
		super(handler, url);
	}

	public LoginSyncThread(Handler handler, String url, Map<String, Object> params) {
		super(handler, url, params);
	}
}
