// Stand-in for the Baidu OAuth SDK (com.baidu.api): not served by any registry and talks to Baidu's servers; requests answer with an error and send nothing.
package com.baidu.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class AsyncBaiduRunner {

	public interface RequestListener {

		void onComplete(String response);

		void onIOException(IOException e);

		void onBaiduException(BaiduException e);
	}

	public AsyncBaiduRunner(Baidu baidu) {
	}

	public void request(String url, Bundle parameters, String method, final RequestListener listener) {
		// Posted, so the listener hears only after request returns and the looper runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBaiduException(new BaiduException("百度接口不可用"));
			}
		});
	}
}
