/*
 * Sends a blocking request to a relative URL and returns the reply text, passing any IOException
 * on to the caller.
 */
package com.solviro.reader.service.web;

import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;

import java.io.IOException;

/**
 * 书架检查服务的同步请求（在服务的线程里调用）
 */
public class CheckClient {

	/**
	 * @param url 相对地址
	 * @return 回复的文字
	 */
	public String sendRequest(EnumMethodType method, String url) throws IOException {
		return StringSyncThread.request(url, method, null);
	}
}
